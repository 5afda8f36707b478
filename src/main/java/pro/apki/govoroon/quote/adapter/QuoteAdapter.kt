/*
 * Shows an editable list of quotes in a RecyclerView, picking one of three holder kinds by each
 * quote's runtime type and reporting avatar taps, edits and drag swaps through the constructor
 * callbacks. All positions come from the private quotes list, so every mutation (append, remove,
 * swap, or a diffed replacement in setQuotes) is followed by the matching notify call. Partial
 * updates use marker payloads: RefreshPayload makes the row shake, and RestylePayload re-applies
 * the shared bubble style without a full rebind. Full binds and restyles both read the same style
 * field, so setStyle must assign it before notifying.
 */
package pro.apki.govoroon.quote.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.swipe.ItemTouchAdapter
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talks.quote.viewholder.ChildQuoteViewHolder
import pro.apki.govoroon.talks.quote.viewholder.OtherQuoteViewHolder
import pro.apki.govoroon.talks.quote.viewholder.Shakeable
import pro.apki.govoroon.talks.quote.viewholder.StoryQuoteViewHolder

class QuoteAdapter(
        private val onAvatarClicked: (Quote) -> Unit,
        private val onQuoteChanged: (Quote) -> Unit,
        private val onItemsSwapped: (Quote, Quote) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchAdapter {

    /**
     * Single source of adapter positions; any change made here without a matching notify call
     * leaves the RecyclerView out of step.
     */
    private val quotes = mutableListOf<Quote>()
    /**
     * Read at bind time and on restyle.
     */
    private var style: BubbleStyle = BubbleStyle.DEFAULT

    /**
     * Handle drag event
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Reported before the swap, so the first quote is the dragged one and the second is the
        // one it displaces.
        onItemsSwapped(quotes[fromPosition], quotes[toPosition])
        Collections.swap(quotes, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }


    fun addQuote(quote: Quote) {
        quotes.add(quote)
        // The quote is appended, so its index is the new size minus one: with 3 quotes it lands at
        // 3.
        notifyItemInserted(quotes.size - 1)
    }

    fun removeQuote(position: Int) {
        quotes.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setQuotes(new: List<Quote>) {
        // Snapshot taken before quotes is cleared, so the diff still has the old contents to
        // compare against.
        val oldQuotes = ArrayList(quotes)
        quotes.clear()
        quotes.addAll(new)
        // DiffUtil turns the difference into insert, remove, move and change notifications on the
        // calling thread.
        DiffUtil.calculateDiff(createDiffCallback(oldQuotes, new)).dispatchUpdatesTo(this)
    }

    private fun createDiffCallback(oldList: List<Quote>, newList: List<Quote>): DiffUtil.Callback =
            object: DiffUtil.Callback() {
                // Rows are matched by Quote equality.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                        oldList[oldItemPosition] == newList[newItemPosition]

                override fun getOldListSize() = oldList.size

                override fun getNewListSize() = newList.size

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldQuote = oldList[oldItemPosition]
                    val newQuote = newList[newItemPosition]
                    // Only quoteId and text decide whether a matched row counts as changed.
                    return oldQuote.quoteId == newQuote.quoteId && oldQuote.text == newQuote.text
                }

            }

    override fun getItemCount() = quotes.size

    /**
     * The layout id doubles as the view type so onCreateViewHolder can map it back; the checks run
     * in order and the first match wins.
     */
    override fun getItemViewType(position: Int): Int =
            when(quotes[position]) {
                is QuoteWithoutAuthor -> R.layout.item_quote_story
                is ChildQuote -> R.layout.item_quote_child
                is OtherQuote -> R.layout.item_quote_other
                else -> throw IllegalStateException("Unknown type for position: $position")
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                R.layout.item_quote_story -> StoryQuoteViewHolder(parent, onQuoteChanged)
                R.layout.item_quote_child -> ChildQuoteViewHolder(parent, onAvatarClicked,
                        onQuoteChanged)
                R.layout.item_quote_other -> OtherQuoteViewHolder(parent, onAvatarClicked,
                        onQuoteChanged)
                else -> throw IllegalStateException("Unknown holder type: $viewType")
            }

    fun refreshQuote(quote: Quote) {
        // Matched by quoteId rather than equality, so an updated copy of a quote still finds its
        // row.
        val position = quotes.indexOfFirst { it.quoteId == quote.quoteId }
        // The payload routes to the partial bind, which shakes the row instead of rebinding it.
        notifyItemChanged(position, RefreshPayload)
    }

    fun rebindQuote(quote: Quote) {
        val position = quotes.indexOfFirst { it.quoteId == quote.quoteId }
        // No payload, so the row gets a full bind with the current style.
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val quote = quotes[position]

        // Holders of any other type are left unbound.
        when (holder) {
            is StoryQuoteViewHolder -> holder.bind(quote, style)
            is ChildQuoteViewHolder -> holder.bind(quote, style)
            is OtherQuoteViewHolder -> holder.bind(quote, style)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list asks for a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        // One bind can carry several payloads; each is handled in turn and unknown ones are
        // ignored.
        payloads.forEach {
            // The holder at that position must implement Shakeable, or the cast throws.
            if (it == RefreshPayload) {
                (holder as Shakeable).shake()
                return@forEach
            }
            if (it == RestylePayload) {
                applyStyle(holder)
                return@forEach
            }
        }

    }

    private fun applyStyle(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is StoryQuoteViewHolder -> holder.applyStyle(style)
            is ChildQuoteViewHolder -> holder.applyStyle(style)
            is OtherQuoteViewHolder -> holder.applyStyle(style)
        }
    }

    override fun onItemDismiss(position: Int) {
    }

    fun setStyle(style: BubbleStyle) {
        this.style = style
        // Every row gets the restyle payload; with 5 quotes that is positions 0 to 4, and visible
        // holders recolor in place.
        notifyItemRangeChanged(0, quotes.size, RestylePayload)
    }
}
