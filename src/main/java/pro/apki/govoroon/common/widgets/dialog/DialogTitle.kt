/*
 * Distinguishes a dialog title given as a string resource from one carried as a plain text value.
 */
package pro.apki.govoroon.common.widgets.dialog

import androidx.annotation.StringRes

sealed class DialogTitle {

    class ListItemTitle(@StringRes val resId: Int) : DialogTitle()

    class TextTitle protected constructor() :
        DialogTitle() {
        var text: String? = null
            private set
    }
}
