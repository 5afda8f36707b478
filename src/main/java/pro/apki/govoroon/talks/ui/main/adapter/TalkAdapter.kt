/*
 * Feeds talks to a RecyclerView and hands the click callback to every holder it creates.
 * getItemViewType returns a layout id, onCreateViewHolder maps that id back to TalkViewHolder or
 * TalkImageViewHolder, and onBindViewHolder dispatches on the holder's class. A talk with a
 * non-empty photoUri therefore always lands in TalkImageViewHolder.
 */
package pro.apki.govoroon.talks.ui.main.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pro.apki.govoroon.R
import pro.apki.govoroon.talk.model.TalkWithStyle

internal class TalkAdapter(private val onTalkClicked: (TalkWithStyle) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: ArrayList<TalkWithStyle> = arrayListOf()

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the rows until setItems runs again. Every row is redrawn because no diff is
     * computed.
     */
    fun setItems(new: List<TalkWithStyle>) {
        items.clear()
        items.addAll(new)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    // The layout resource doubles as the view type
    override fun getItemViewType(position: Int)
            = if (items[position].talk.photoUri.isNullOrEmpty()) R.layout.item_talk else R.layout.item_talk_image

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TalkViewHolder -> holder.bind(items[position])
            is TalkImageViewHolder -> holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_talk -> TalkViewHolder(parent, onTalkClicked)
            R.layout.item_talk_image -> TalkImageViewHolder(parent, onTalkClicked)
            else -> throw IllegalStateException("Unknown type: $viewType")
        }
    }
}
