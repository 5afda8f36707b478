/*
 * Lets a row react when a drag starts and when it ends.
 */
package pro.apki.govoroon.common.widgets.swipe

interface ItemTouchViewHolder {
    fun onItemClear()
    fun onItemSelected()
}
