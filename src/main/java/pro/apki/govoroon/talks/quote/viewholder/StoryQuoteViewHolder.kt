/*
 * Binds an authorless story quote to an editable row with no avatar and no member hint, so it
 * extends RecyclerView.ViewHolder directly instead of the base holder. bind colors the text, hint
 * and drag icon, loads the text, and attaches a watcher that sends each trimmed edit to
 * onTextChanged as a copy of the bound quote.
 */
package pro.apki.govoroon.talks.quote.viewholder

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import androidx.core.content.ContextCompat
import pro.apki.govoroon.quote.adapter.SwipeableHolder
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor as Story
import pro.apki.govoroon.talk.model.Quote

class StoryQuoteViewHolder(
  parent: ViewGroup,
  private val onTextChanged: (Quote) -> Unit
) : RecyclerView.ViewHolder(
  LayoutInflater.from(parent.context).inflate(R.layout.item_quote_story, parent, false)
), SwipeableHolder, Shakeable {

  private val storyEditText: AppCompatEditText = itemView.findViewById(R.id.storyEditText)!!
  private val dragImageView: ImageView = itemView.findViewById(R.id.dragImageView)!!
  /**
   * Watcher from the last bind, removed before the next bind sets its text.
   */
  private var textWatcher: TextWatcher? = null

  override fun shake() {
    storyEditText.animate()
      .translationX(10f)
      .setDuration(100)
      .setInterpolator(CycleInterpolator(2f))
      .start()
  }

  override fun getItemView(): View {
    // Focus leaves the text field before the inner layout is returned for swiping.
    storyEditText.clearFocus()
    return itemView.findViewById<ConstraintLayout>(R.id.foregroundViewRootStory)!!
  }

  fun applyStyle(style: BubbleStyle) {
    val storyTextColor =
      ContextCompat.getColor(itemView.context, style.textColorRes)
    val storyBubbleHintColor =
      ContextCompat.getColor(itemView.context, style.bubbleTransparentRes)
    val dragIconTint =
      ContextCompat.getColor(itemView.context, style.bubbleColorRes)

    storyEditText.setTextColor(storyTextColor)
    storyEditText.setHintTextColor(storyBubbleHintColor)
    dragImageView.drawable.setTint(dragIconTint)
  }

  @SuppressLint("DefaultLocale")
  fun bind(item: Quote, style: BubbleStyle) {
    applyStyle(style)

    storyEditText.removeTextChangedListener(textWatcher)
    // At this point the old watcher is gone and the new one is not yet attached, so this load
    // reports no edit.
    storyEditText.setText(item.text)
    // The earlier item's watcher is removed above, so recycled rows report edits only for this item.
    textWatcher = (object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        // The cast to the story type runs on each edit rather than at bind, so a wrongly typed
        // item fails only once its text changes.
        val newItem = (item as Story).copy(text = editable.toString().trim())
        onTextChanged(newItem)
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }).also { storyEditText.addTextChangedListener(it) }
    storyEditText.clearFocus()
    storyEditText.requestFocus()
  }
}
