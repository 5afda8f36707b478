/*
 * Shows bubble styles as a row of colored swatches, with one marked as selected. setStyles picks
 * the starting selection and replaces the list. Each holder draws its swatch and shows the mark
 * only at selectedPosition. On a tap it moves the selection, redraws every row and then reports
 * the style.
 */
package pro.apki.govoroon.family.stylepicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.dpToPx
import pro.apki.govoroon.talk.model.BubbleStyle

class StyleAdapter constructor(
    private val onStyleClickListener: (BubbleStyle) -> Unit
) : RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {

    private val styles = ArrayList<BubbleStyle>()

    /**
     * Index into styles of the marked swatch; every holder reads it during bind.
     */
    private var selectedPosition = 0

    fun setStyles(items: List<BubbleStyle>, initial: BubbleStyle?) {
        // If initial is not in items, indexOf gives -1 and no swatch shows the mark until one is
        // tapped. A null initial marks the first swatch.
        selectedPosition = if (initial != null) items.indexOf(initial) else 0
        styles.clear()
        styles.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return styles.size
    }

    override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
        holder.bind(styles[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
        return StyleViewHolder(parent, onStyleClickListener)
    }

    inner class StyleViewHolder(
        parent: ViewGroup,
        private val onStyleClickListener: (BubbleStyle) -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_customize_style, parent, false)
    ) {

        private val selectedImageView = itemView.findViewById<ImageView>(R.id.styleSelectedImageView)!!
        private val colorFrame = itemView.findViewById<FrameLayout>(R.id.styleColorFrameLayout)!!
        private val rootView = itemView.findViewById<FrameLayout>(R.id.styleRootView)!!

        /**
         * The padding is reset for other positions, so a recycled holder that showed the first
         * item loses its extra start padding.
         */
        fun bind(item: BubbleStyle) {
            // The first item gets extra start padding
            if (adapterPosition == 0) {
                rootView.setPaddingRelative(itemView.context.dpToPx(16), 0, 0, 0)
            } else {
                rootView.setPaddingRelative(0, 0, 0, 0)
            }
            // For example, with selectedPosition 2 only the row at position 2 shows the mark. The
            // others are INVISIBLE rather than gone, so they keep their size.
            selectedImageView.visibility = if (adapterPosition != selectedPosition) View.INVISIBLE else View.VISIBLE
            colorFrame.background.setTint(item.getBackgroundColor())
            itemView.setOnClickListener {
                // The full rebind clears the mark on the old row and sets it on the new one before
                // the listener hears of the choice.
                selectedPosition = adapterPosition
                notifyDataSetChanged()
                onStyleClickListener.invoke(item)
            }
        }

    }

}
