/*
 * Opens a full-width popup below an anchor view, listing the given styles with initial marked, and
 * passes each tapped style to onSelected.
 */
package pro.apki.govoroon.family.stylepicker

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.talk.model.BubbleStyle

object StylePickerPopup {

    fun show(
        view: View,
        styles: List<BubbleStyle>,
        initial: BubbleStyle,
        onSelected: (BubbleStyle) -> Unit
    ) {
        val context = view.context
        val popup = PopupWindow(context)
        // Being focusable and touchable outside lets a tap outside the popup close it.
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.background_customize_styles))
        val contentView = LayoutInflater.from(context).inflate(R.layout.widget_popup_styles_selector, null)
        popup.contentView = contentView
        val adapter = StyleAdapter(onSelected)
        // Styles are set before the adapter is attached, so the first layout already shows them
        // with the selection.
        adapter.setStyles(styles, initial)
        contentView.findViewById<RecyclerView>(R.id.stylesRecyclerView)!!.adapter = adapter
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Appears under the anchor, shifted 40 pixels down and centred horizontally.
        popup.showAsDropDown(view, 0, 40, Gravity.CENTER_HORIZONTAL)
    }

}
