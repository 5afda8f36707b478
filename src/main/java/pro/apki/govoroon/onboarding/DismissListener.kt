/*
 * Callback the onboarding sheet calls on its parent fragment when dismissed.
 */
package pro.apki.govoroon.onboarding

interface DismissListener {
    fun onDismissed()
}
