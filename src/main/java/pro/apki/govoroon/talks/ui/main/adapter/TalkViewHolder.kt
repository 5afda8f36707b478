/*
 * Binds one talk to the plain row, the layout TalkAdapter picks when a talk has no photoUri. It
 * follows the same steps as the photo row's holder, with two differences: the title color, like
 * the preview and year colors, switches between white and twilight tones by style.isDark, and the
 * year text comes from the talk's ageOrDate. Because the holder is reused, each bind resets texts,
 * colors and the click listener. It also removes the previous avatars before adding the sorted new
 * ones.
 */
package pro.apki.govoroon.talks.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.utils.AvatarLoader
import androidx.core.content.ContextCompat
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talks.ui.main.BubbleView

class TalkViewHolder(parent: ViewGroup, private val onTalkClicked: (TalkWithStyle) -> Unit)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_talk, parent, false)) {

    private val photoContainer: FrameLayout = itemView.findViewById(R.id.photoContainer)!!
    private val titleView: TextView = itemView.findViewById(R.id.titleTextView)!!
    private val previewView: TextView = itemView.findViewById(R.id.previewTextView)!!
    private val yearsView: TextView = itemView.findViewById(R.id.yearsTextView)!!
    private val photoImageView: RoundedImageView = itemView.findViewById(R.id.photoImageView)!!
    private val avatarsView: LinearLayout = itemView.findViewById(R.id.avatarsView)!!
    private val bubbleView: BubbleView = itemView.findViewById(R.id.bubbleView)!!
    /**
     * These are resolved once per holder, and bind only chooses among these four colors.
     */
    private val whiteColor: Int = ContextCompat.getColor(itemView.context, R.color.white)
    private val twilightColor: Int = ContextCompat.getColor(itemView.context, R.color.twilight)
    private val whiteTransparentColor: Int = ContextCompat.getColor(itemView.context, R.color.whiteTransparent)
    private val twilightTransparentColor: Int = ContextCompat.getColor(itemView.context, R.color.twilightTransparent)

    // Quotes are prefixed with their author's name only when more than two people take part in the talk
    private fun buildPreviewText(talk: Talk): String {
        // The naming rule depends on the count of distinct participant ids, not on the list size,
        // so two participants sharing an id count as one.
        val participantsById = talk.participants.associateBy { it.id }
        val builder = StringBuilder()
        // Takes at most three quotes, one newline-terminated line each. With more than two
        // participants, Child and Other quotes read as name: "text". Quotes of any other type are
        // kept only when there are at most two participants, so a preview may hold fewer than
        // three lines.
        talk.quotes.take(3).forEach { quote ->
            when (quote) {
                is QuoteWithoutAuthor -> builder.append(quote.text + "\n")
                is ChildQuote -> if (participantsById.size > 2)
                        builder.append(quote.author?.name + ": " + "\"${quote.text}\"" + "\n")
                        else builder.append(quote.text + "\n")
                is OtherQuote -> if (participantsById.size > 2)
                        builder.append(quote.author?.name + ": " + "\"${quote.text}\"" + "\n")
                        else builder.append(quote.text + "\n")
                else -> if (participantsById.size <= 2) builder.append(quote.text + "\n")
            }
        }
        return builder.toString()
    }

    fun bind(item: TalkWithStyle) {
        val talk = item.talk
        val style = item.style

        // Clips the row's content to the outline of its background, as is done for photoContainer
        // below.
        itemView.outlineProvider = ViewOutlineProvider.BACKGROUND
        itemView.clipToOutline = true
        bubbleView.setBubbleColor(style.getBackgroundColorTransparent())

        // A dark style gives a white title with whiteTransparent secondary text, and a light style
        // gives a twilight title with twilightTransparent secondary text.
        val primaryColor = if (style.isDark) whiteColor else twilightColor
        val secondaryColor = if (style.isDark) whiteTransparentColor else twilightTransparentColor
        titleView.setTextColor(primaryColor)
        previewView.setTextColor(secondaryColor)
        yearsView.setTextColor(secondaryColor)

        photoContainer.outlineProvider = ViewOutlineProvider.BACKGROUND
        photoContainer.clipToOutline = true

        if (!talk.photoUri.isNullOrEmpty()) {
            Picasso.get()
                    .load(talk.photoUri)
                    .noFade()
                    .fit()
                    .into(photoImageView)
        }

        // capitalize changes only the first character of the title and leaves the rest as it is.
        titleView.text = talk.title.capitalize()
        previewView.text = buildPreviewText(talk)
        // The age when one is set, else the formatted date.
        yearsView.text = talk.ageOrDate
        // Replaced on each bind, so a recycled row always reports the item bound to it last.
        itemView.setOnClickListener { onTalkClicked.invoke(item) }

        // Without this, a reused row would keep the avatars of the talk it showed before and add
        // the new ones after them.
        avatarsView.removeAllViews()
        talk.participants
                .sortedWith(TalkOrderComparator())
                .map { it.coloredAvatar }
                .forEach { avatar ->
                    val avatarImageView = RoundedImageView(itemView.context)
                    avatarImageView.stroked = true
                    avatarImageView.setRightMargin()
                    AvatarLoader.load(avatarImageView, avatar)
                    avatarsView.addView(avatarImageView)
                }
    }
}
