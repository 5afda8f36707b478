/*
 * Binds a child's quote to an editable, colored bubble row. bind styles the row, loads the text,
 * hint and avatar, and attaches a watcher for that quote. Each edit is trimmed and sent to
 * onTextChanged as a copy of the bound quote, while the hint swaps between the member label and
 * empty. getItemView and shake both act on the same text field.
 */
package pro.apki.govoroon.talks.quote.viewholder

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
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
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Quote

class ChildQuoteViewHolder(
  parent: ViewGroup,
  private val onAvatarClicked: (Quote) -> Unit,
  private val onTextChanged: (Quote) -> Unit
) : BaseQuoteViewHolder(
  LayoutInflater.from(parent.context).inflate(R.layout.item_quote_child, parent, false)
), SwipeableHolder, Shakeable {

  private val childAvatarView: RoundedImageView =
    itemView.findViewById(R.id.childAvatarImageView)!!

  private val quoteEditText: AppCompatEditText = itemView.findViewById(R.id.quoteEditText)!!
  private val dragImageView: ImageView = itemView.findViewById(R.id.dragImageView)!!
  /**
   * Watcher from the most recent bind, kept so the next bind can detach it.
   */
  private var textWatcher: TextWatcher? = null

  /**
   * The offset follows 10 × sin(4πt) over 100 ms: two back-and-forth swings that end at zero
   * translation.
   */
  override fun shake() {
    quoteEditText.animate()
      .translationX(10f)
      .setDuration(100)
      .setInterpolator(CycleInterpolator(2f))
      .start()
  }

  override fun getItemView(): View {
    // Focus leaves the text field before the inner layout is handed to the swipe code.
    quoteEditText.clearFocus()
    return itemView.findViewById<ConstraintLayout>(R.id.quoteChildItemView)!!
  }

  /**
   * The colors are crossed: the bubble fill uses the style's bubble color, while the text uses the
   * background color and the hint its transparent variant. The field's background must be a
   * GradientDrawable, or the cast below throws.
   */
  fun applyStyle(style: BubbleStyle) {
    val quoteChildBubbleColor =
      ColorStateList.valueOf(style.getBubbleColor())

    val quoteChildBubbleTextColor =
      ContextCompat.getColor(itemView.context, style.backgroundColorRes)
    val quoteChildBubbleHintColor =
      ContextCompat.getColor(itemView.context, style.backgroundTransparentRes)
    val dragIconTint =
      ContextCompat.getColor(itemView.context, style.bubbleColorRes)

    (quoteEditText.background as GradientDrawable)
      .setColor(quoteChildBubbleColor)
    quoteEditText.setTextColor(quoteChildBubbleTextColor)
    quoteEditText.setHintTextColor(quoteChildBubbleHintColor)
    dragImageView.drawable.setTint(dragIconTint)

  }

  @SuppressLint("DefaultLocale")
  fun bind(item: Quote, style: BubbleStyle) {
    applyStyle(style)
    // The item must be a Child quote; any other Quote throws here.
    val member = (item as ChildQuote).author

    quoteEditText.removeTextChangedListener(textWatcher)
    // The text is set before the new watcher is attached, so loading it is not reported as an
    // edit.
    quoteEditText.setText(item.text)
    // The earlier item's watcher is removed above, so a recycled holder reports edits only for
    // the item it shows.
    textWatcher = ChildQuoteTextWatcher(quoteEditText, this, item, member).also { quoteEditText.addTextChangedListener(it) }
    // The first hint is set here because the watcher reacts only to later edits. The check is
    // untrimmed, so text of only spaces shows no hint.
    quoteEditText.hint = if (item.text.isEmpty()) formatMemberLabel(member) else ""
    quoteEditText.clearFocus()
    quoteEditText.requestFocus()

    AvatarLoader.load(childAvatarView, member?.avatar)
    childAvatarView.setOnClickListener {
      // The callback gets the quote as it was bound, not the edited copies sent through
      // onTextChanged.
      if (member != null) onAvatarClicked(item)
    }
  }

  private class ChildQuoteTextWatcher(
    private val editText: AppCompatEditText,
    private val holder: ChildQuoteViewHolder,
    private val item: ChildQuote,
    private val member: FamilyMember?
  ) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
      val newText = editable.toString().trim()
      // Each change, down to a single keystroke, sends a copy of the bound quote that carries the
      // whole current text.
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
