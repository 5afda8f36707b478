/*
 * Hosts the app's fragment screens in a single activity, opening the splash screen on a fresh
 * start. The styles provider and update presenter are resolved lazily from Koin, attached in
 * onCreate and released in onDestroy. Update states from the presenter become a dialog whose
 * button opens the update link in a Custom Tab.
 */
package pro.apki.govoroon

import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.android.ext.android.get
import pro.apki.govoroon.splash.SplashFragment
import pro.apki.govoroon.styles.StylesProvider
import pro.apki.govoroon.update.UpdateInfo
import pro.apki.govoroon.update.UpdatePresenter
import pro.apki.govoroon.update.UpdateState
import pro.apki.govoroon.utils.openScreen

class RootActivity : AppCompatActivity() {

    /**
     * NONE skips locking, so these delegates must be read from one thread only, as the lifecycle
     * callbacks here are.
     */
    private val stylesProvider: StylesProvider by lazy(NONE) {
        get<StylesProvider>()
    }
    private val updateManager: UpdatePresenter by lazy(NONE) {
        get<UpdatePresenter>()
    }

    private fun openCustomTab(url: String) {
        val uri = Uri.parse(url)
        CustomTabsIntent.Builder()
                .setToolbarColor(ContextCompat.getColor(this, R.color.twilight))
                .setShowTitle(true)
                .build()
                .launchUrl(this, uri)
    }

    private fun showUpdateDialog(update: UpdateState?) {
        // Any state other than Unavailable must also be an UpdateInfo, or the cast below throws; a
        // null state also reaches that cast.
        if (update == UpdateState.Unavailable) return

        val updateInfo = update as UpdateInfo
        val title = updateInfo.title
        val message = updateInfo.message
        val link = updateInfo.link
        // A forced update can't be dismissed
        val isRequired = update is UpdateState.Required

        val alert = AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!isRequired)
                .setPositiveButton(R.string.update, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) = openCustomTab(link)
                })
        // A Required update gets no Cancel button, and setCancelable(false) above blocks Back and
        // outside taps, so the update action is the only way out of the dialog.
        if (isRequired.not()) {
            alert.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        }
        alert.show()
    }

    /**
     * With fewer than 3 back-stack entries, Back finishes the activity instead of popping a
     * fragment; for example, at 2 entries Back closes the app.
     */
    override fun onBackPressed() = if (supportFragmentManager.backStackEntryCount < 3) finish() else super.onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        lifecycle.addObserver(stylesProvider)

        // These layout flags let content lay out as if the navigation bar were hidden, keeping
        // insets stable; they are applied only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val rootView = window.decorView.rootView
            rootView.systemUiVisibility = rootView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        updateManager.subscribe { showUpdateDialog(it) }

        // Only an empty back stack gets the splash screen, so a stack restored from
        // savedInstanceState is not given a second one.
        if (supportFragmentManager.backStackEntryCount == 0) {
            openScreen(SplashFragment.create())
        }
    }

    override fun onDestroy() {
        lifecycle.removeObserver(stylesProvider)
        updateManager.unsubscribe()
        super.onDestroy()
    }

}
