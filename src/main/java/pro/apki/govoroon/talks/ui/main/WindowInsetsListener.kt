/*
 * Pads a view top and bottom by the system window insets, keeping its side padding, and consumes
 * those insets so they pass no further. The companion holds one shared instance.
 */
package pro.apki.govoroon.talks.ui.main

import android.view.View
import android.view.WindowInsets

internal class WindowInsetsListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val top = insets.systemWindowInsetTop
        val bottom = insets.systemWindowInsetBottom
        view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)

        return insets.consumeSystemWindowInsets()
    }

    companion object {
        val WINDOW_INSETS_LISTENER = WindowInsetsListener()
    }
}
