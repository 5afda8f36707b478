/*
 * Binds a quote by another family member to an editable row whose only styling is the drag icon
 * tint. bind loads the text and hint and attaches a watcher that sends each trimmed edit to
 * onTextChanged as a copy of the bound quote. It wires the avatar click only when the member has
 * an avatar. The hint swaps between the member label and empty as the text empties and fills.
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
import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.AvatarLoader
import androidx.core.content.ContextCompat
import pro.apki.govoroon.quote.adapter.SwipeableHolder
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.Quote

class OtherQuoteViewHolder(
  parent: ViewGroup,
  private val onAvatarClicked: (Quote) -> Unit,
  private val onTextChanged: (Quote) -> Unit
) : BaseQuoteViewHolder(
  LayoutInflater.from(parent.context).inflate(R.layout.item_quote_other, parent, false)
), SwipeableHolder, Shakeable {

  private val avatarImageView: RoundedImageView =
    itemView.findViewById(R.id.avatarImageView)!!

  private val quoteEditText: AppCompatEditText = itemView.findViewById(R.id.quoteEditText)!!
  private val dragImageView: ImageView = itemView.findViewById(R.id.dragImageView)!!
  /**
   * Watcher from the last bind, detached at the start of the next.
   */
  private var textWatcher: TextWatcher? = null

  /**
   * Swings the field twice over 100 ms, by up to 10 pixels, and ends at zero offset.
   */
  override fun shake() {
    quoteEditText.animate()
      .translationX(10f)
      .setDuration(100)
      .setInterpolator(CycleInterpolator(2f))
      .start()
  }

  override fun getItemView(): View {
    // Focus is dropped before the inner layout goes to the swipe code.
    quoteEditText.clearFocus()
    return itemView.findViewById<ConstraintLayout>(R.id.foregroundViewRootOther)!!
  }

  fun applyStyle(style: BubbleStyle) {
    val dragIconTint =
      ContextCompat.getColor(itemView.context, style.bubbleColorRes)

    dragImageView.drawable.setTint(dragIconTint)
  }

  @SuppressLint("DefaultLocale")
  fun bind(item: Quote, style: BubbleStyle) {
    applyStyle(style)
    // Throws unless the item is an Other quote.
    val member = (item as OtherQuote).author

    quoteEditText.removeTextChangedListener(textWatcher)
    // Setting the text before attaching the new watcher keeps this load from being reported as an
    // edit.
    quoteEditText.setText(item.text)
    // The earlier item's watcher is removed above, so only this item's edits are reported.
    textWatcher = OtherQuoteTextWatcher(quoteEditText, this, item, member).also { quoteEditText.addTextChangedListener(it) }
    // The hint is set here because the watcher reacts only to later edits. Text of only spaces
    // counts as non-empty and shows no hint.
    quoteEditText.hint = if (item.text.isEmpty()) formatMemberLabel(member) else ""
    quoteEditText.clearFocus()
    quoteEditText.requestFocus()

    // The click listener is set only when an avatar exists; otherwise a recycled view shows the
    // default avatar and drops the previous quote's listener.
    if (member != null && member.avatar != null) {
      AvatarLoader.load(avatarImageView, member.avatar)
      avatarImageView.setOnClickListener {  onAvatarClicked(item) }
    } else {
      AvatarLoader.load(avatarImageView, null)
      avatarImageView.setOnClickListener(null)
    }
  }

  private class OtherQuoteTextWatcher(
    private val editText: AppCompatEditText,
    private val holder: OtherQuoteViewHolder,
    private val item: OtherQuote,
    private val member: FamilyMember?
  ) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
      // For example, typing " hi" into an empty field reports "hi" and clears the hint. Deleting
      // back to only spaces reports an empty text and restores the label.
      val newText = editable.toString().trim()
      holder.onTextChanged(item.copy(text = newText))

      // The member label is shown as a hint only while the text is empty
      if (newText.isNotEmpty() && editText.hint != "") {
        editText.hint = ""
      } else if (newText.isEmpty() && editText.hint == "") {
        editText.hint = holder.formatMemberLabel(member)
      }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
  }
}
