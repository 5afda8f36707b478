/*
 * Shows a list of quotes in a RecyclerView and picks one of three row layouts by the runtime type
 * of each quote. getItemViewType returns the layout resource id itself as the view type, and
 * onCreateViewHolder maps that id back to the holder that inflates the same layout, so the two
 * `when` blocks must stay in step. Story and child rows read the shared bubble style through a
 * getter that throws, so setStyle must run before those rows are bound. Other rows never read the
 * style.
 */
package pro.apki.govoroon.talk.view

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.utils.AvatarLoader

class QuotesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setStyle is called, and is read only through the `style` getter.
     */
    private var styleOrNull: BubbleStyle? = null
    /**
     * setQuotes copies elements into this list, so later changes to the caller's list don't show
     * until setQuotes is called again.
     */
    private val quotes = mutableListOf<Quote>()

    /**
     * Throws on the first bind of a story or child row if setStyle was never called.
     */
    private val style: BubbleStyle
        get() = styleOrNull ?: throw NullPointerException("Style is not initialized!")

    fun setQuotes(quotes: List<Quote>) {
        this.quotes.clear()
        this.quotes.addAll(quotes)
        // Redraws every row without diffing, and an empty list clears the view.
        notifyDataSetChanged()
    }

    /**
     * Doesn't notify the adapter, so rows already bound keep their old colours until they are
     * rebound. Call it before setQuotes so the first layout pass uses it.
     */
    fun setStyle(style: BubbleStyle) {
        this.styleOrNull = style
    }

    override fun getItemCount() = quotes.size

    override fun getItemViewType(position: Int) = when (quotes[position]) {
        is QuoteWithoutAuthor -> R.layout.item_view_quote_story
        is ChildQuote -> R.layout.item_view_quote_child
        is OtherQuote -> R.layout.item_view_quote_other
        else -> throw IllegalStateException("Unknown type: ${quotes[position]}")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val quote = quotes[position]
        // The holder was created from this position's view type, so each bind gets the quote type
        // it expects. A holder of any other type is skipped without binding.
        when (holder) {
            is ChildViewHolder -> holder.bind(quote)
            is OtherViewHolder -> holder.bind(quote)
            is StoryViewHolder -> holder.bind(quote)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        R.layout.item_view_quote_child -> ChildViewHolder(parent)
        R.layout.item_view_quote_other -> OtherViewHolder(parent)
        R.layout.item_view_quote_story -> StoryViewHolder(parent)
        else -> throw IllegalStateException("Unknown view type $viewType")
    }

    /**
     * Inner so it can read `style`; the inflated layout root itself is the text view.
     */
    private inner class StoryViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_quote_story, parent, false)) {
        private val textView = itemView as TextView

        fun bind(item: Quote) {
            textView.text = item.text
            // A dark style gets white text and any other style gets twilight text.
            val textColorRes = if (style.isDark) R.color.white else R.color.twilight
            textView.setTextColor(ContextCompat.getColor(itemView.context, textColorRes))
        }
    }

    /**
     * Not inner because it reads no style, so these rows look the same under every style.
     */
    private class OtherViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_quote_other, parent, false)) {
        private val quoteTextView: TextView = itemView.findViewById(R.id.quoteOtherTextView)!!
        private val avatarImageView: RoundedImageView = itemView.findViewById(R.id.avatarOtherImageView)!!

        fun bind(item: Quote) {
            // Throws ClassCastException for any other quote type, which getItemViewType rules out.
            item as OtherQuote // for smart cast
            quoteTextView.text = item.text

            // The text is always set. Without an author the default avatar shows, not the one
            // of the quote this row showed before.
            AvatarLoader.load(avatarImageView, item.author?.coloredAvatar)
        }
    }

    /**
     * Inner so it can read `style` for the bubble and text colours.
     */
    private inner class ChildViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_quote_child, parent, false)) {

        private val quoteTextView: TextView = itemView.findViewById(R.id.quoteTextView)!!
        private val avatarImageView: RoundedImageView = itemView.findViewById(R.id.avatarImageView)!!

        fun bind(item: Quote) {
            val bubbleColor = style.getBubbleColor()
            // The text takes the style's background colour, set against the bubble fill.
            val textColor = ContextCompat.getColor(itemView.context, style.backgroundColorRes)

            item as ChildQuote

            // Requires the layout to give the text view a GradientDrawable background. Recolouring
            // it on every bind keeps a recycled row from showing an earlier style's bubble.
            val gradientDrawable = quoteTextView.background as GradientDrawable
            gradientDrawable.setColor(ColorStateList.valueOf(bubbleColor))

            quoteTextView.text = item.text
            quoteTextView.setTextColor(textColor)

            // Without an author the default avatar shows, not the one of an earlier bound quote.
            AvatarLoader.load(avatarImageView, item.author?.coloredAvatar)
        }
    }
}
