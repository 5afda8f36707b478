package pro.apki.govoroon.utils

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import pro.apki.govoroon.R

/**
 * Stores the pairs as the fragment's arguments and returns the same fragment.
 */
fun <T : Fragment> T.putArgs(vararg args: Pair<String, Any?>): T = apply { arguments = bundleOf(*args) }

/**
 * Reads the argument stored under the key by putArgs.
 */
@Suppress("UNCHECKED_CAST")
fun <T> argument(key: String): ReadOnlyProperty<Fragment, T> =
    ReadOnlyProperty { fragment, _ -> fragment.requireArguments().get(key) as T }

/**
 * Replaces the screen in the activity's container; the back stack entry is named after the class.
 */
fun FragmentActivity.openScreen(
    fragment: Fragment,
    enterAnim: Int = 0,
    exitAnim: Int = 0,
    popEnterAnim: Int = 0,
    popExitAnim: Int = 0
) {
    // Animations set before replace apply to it; 0 means none.
    supportFragmentManager.beginTransaction()
        .setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
        .replace(R.id.container, fragment)
        .addToBackStack(fragment.javaClass.name)
        .commit()
}

fun Fragment.openScreen(
    fragment: Fragment,
    enterAnim: Int = 0,
    exitAnim: Int = 0,
    popEnterAnim: Int = 0,
    popExitAnim: Int = 0
) = requireActivity().openScreen(fragment, enterAnim, exitAnim, popEnterAnim, popExitAnim)

/**
 * Adds the screen on top of the current one, which stays in place underneath.
 */
fun Fragment.addFragment(fragment: Fragment) {
    // Unlike replace, the screen below keeps its view and stays underneath.
    requireActivity().supportFragmentManager.beginTransaction()
        .add(R.id.container, fragment)
        .addToBackStack(fragment.javaClass.name)
        .commit()
}

/**
 * Pops the back stack down to the entry of popTo (kept), then opens the screen on top of it.
 */
fun Fragment.replaceFragment(fragment: Fragment, popTo: KClass<out Fragment>) {
    val activity = requireActivity()
    // Flag 0 keeps popTo's entry; the pop and the following commit run in the order queued.
    activity.supportFragmentManager.popBackStack(popTo.java.name, 0)
    activity.openScreen(fragment)
}

fun Fragment.popBack() {
    // Pops only the top entry.
    requireActivity().supportFragmentManager.popBackStack()
}

/**
 * For a dialog whose content and callbacks live only in its instance: when the system recreates it
 * (rotation, process restore) with the defaults of its no-argument constructor, it closes unshown.
 */
fun DialogFragment.closeIfRecreated(savedInstanceState: Bundle?) {
    if (savedInstanceState != null) {
        // With showsDialog off, onCreateDialog is not called for the default-constructed instance;
        // dismiss then removes the fragment.
        showsDialog = false
        dismiss()
    }
}
