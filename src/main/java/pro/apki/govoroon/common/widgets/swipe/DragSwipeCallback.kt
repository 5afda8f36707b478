/*
 * Drives long-press drag reordering for a RecyclerView and forwards moves and dismissals to an
 * ItemTouchAdapter by adapter position. In a grid, rows drag in all four directions and have no
 * swipe flags. In a list, rows drag vertically and declare start and end swipe flags. During a
 * swipe the row is slid and faded by hand; any other gesture uses the default drawing. Rows that
 * implement ItemTouchViewHolder get onItemSelected when a gesture starts and onItemClear when it
 * ends.
 */
package pro.apki.govoroon.common.widgets.swipe

import android.graphics.Canvas

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

class DragSwipeCallback(
        private val mAdapter: ItemTouchAdapter
) : ItemTouchHelper.Callback() {
    /**
     * Resets alpha because a swipe may have faded the view, and a recycled view would otherwise
     * keep that transparency.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        viewHolder.itemView.apply {
            alpha = 1.0f
        }

        if (viewHolder is ItemTouchViewHolder) {
            viewHolder.onItemClear()
        }
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

        return if (recyclerView.layoutManager is GridLayoutManager) {
            makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                0
            )
        } else {
            makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    ItemTouchHelper.START or ItemTouchHelper.END
            )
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

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the item out as it is swiped sideways
            val alpha = 1 - abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onMove(
            recyclerView: RecyclerView,
            source: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
    ): Boolean {
        mAdapter.onItemMove(source.adapterPosition, target.adapterPosition)
        // Always reports the move as done, whatever Boolean the adapter returns.
        return true
    }

    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        // The idle state means the gesture has ended, and that case is handled in clearView
        // instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
            && holder is ItemTouchViewHolder) {
            holder.onItemSelected()
        }

        super.onSelectedChanged(holder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        mAdapter.onItemDismiss(viewHolder.adapterPosition)
    }
}
