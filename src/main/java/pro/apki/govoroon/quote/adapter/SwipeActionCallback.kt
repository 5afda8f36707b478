/*
 * Handles left swipes on list rows for ItemTouchHelper. Dragging is turned off by the zero drag
 * flags and by onMove. Each callback hands the default UI util the view returned by
 * SwipeableHolder rather than the holder's itemView, so only that view slides, is lifted and is
 * reset. While the view slides, a tinted background and an icon are drawn in the strip it
 * uncovers. A finished swipe passes the adapter position to onSwiped. Every holder that reaches
 * this callback must implement SwipeableHolder.
 */
package pro.apki.govoroon.quote.adapter

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeActionCallback(
    unused: Int,
    private var icon: Drawable,
    private var background: Drawable,
    private var onSwiped: (Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    fun setBackgroundTint(@ColorInt color: Int) {
        // Changes the shared drawable, so the new color shows on the next draw.
        background.setTint(color)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onSwiped(viewHolder.adapterPosition)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Resets the translation of the same view that onChildDraw moved.
        val item = (viewHolder as SwipeableHolder).getItemView()
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(item)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // viewHolder is null when the swipe ends, so nothing is selected then.
        val item = viewHolder?.let { (it as SwipeableHolder).getItemView() }
        item?.let { ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(item) }
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder?,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        viewHolder?.let {
            val item = (viewHolder as SwipeableHolder).getItemView()
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, item, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {

        val item = (viewHolder as SwipeableHolder).getItemView()
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, item, dX, dY, actionState, isCurrentlyActive)

        // Centers the icon on the item: top 100, height 80 and a 24-pixel icon give iconTop 128
        // and iconBottom 152.
        val iconTop = item.top + (item.height - icon.intrinsicHeight) / 2
        val iconBottom = iconTop + icon.intrinsicHeight
        // With item.right 1000, a 48-pixel icon and dX -120, the background spans 880 to 1000 and
        // the icon 928 to 976.
        if (dX < 0) { // Swiping to the left
            // The icon trails the revealed edge by one icon width, so it starts to show once the
            // swipe exceeds one icon width and shows whole past two.
            icon.setBounds(
                item.right + dX.toInt() + icon.intrinsicWidth,
                iconTop,
                item.right + dX.toInt() + icon.intrinsicWidth * 2,
                iconBottom)
            background.setBounds(
                item.right + dX.toInt(),
                item.top,
                item.right,
                item.bottom
            )
        } else { // view is unSwiped
            // Empty bounds make the background draw nothing.
            background.setBounds(0,0,0,0)
        }
        // Drawn on the list's canvas before its children, so the background and icon show where
        // the item has slid away.
        background.draw(c)
        icon.draw(c)
    }
}
