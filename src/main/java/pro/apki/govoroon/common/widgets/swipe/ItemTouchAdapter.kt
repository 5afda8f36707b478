/*
 * Receives drag moves and dismissals from DragSwipeCallback as adapter positions.
 */
package pro.apki.govoroon.common.widgets.swipe

interface ItemTouchAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    fun onItemDismiss(position: Int)
}
