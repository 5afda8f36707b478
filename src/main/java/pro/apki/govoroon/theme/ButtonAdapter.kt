/*
 * Shows a list of Action entries as styled text buttons inside a sheet. setItems swaps the whole
 * list and redraws every row. Each row takes its background and text colour from the action's
 * colour scheme. A click runs the action's own listener before the host's onButtonClicked
 * callback.
 */
package pro.apki.govoroon.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import pro.apki.govoroon.R
import pro.apki.govoroon.ui.action.Action
import pro.apki.govoroon.ui.action.ColorScheme

internal class ButtonAdapter(private val onButtonClicked: () -> Unit) :
    RecyclerView.Adapter<ViewHolder>() {

    private var items: List<Action> = emptyList()

    fun setItems(new: List<Action>) {
        this.items = new
        // No diff is computed, so every visible row is rebound after each call.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds ButtonViewHolder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as ButtonViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ButtonViewHolder(parent)
    }


    private inner class ButtonViewHolder(parent: ViewGroup) : ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_button, parent, false)
    ) {

        /**
         * The root of the inflated layout must be a TextView, or this cast throws when the holder
         * is created.
         */
        private val button: TextView = itemView as TextView

        fun bind(item: Action) {
            button.setText(item.text.textRes)

            // Every scheme sets both the background and the text colour, so a recycled row shows
            // its own.
            when (item.text.type) {
                ColorScheme.LIGHT -> {
                    button.setBackgroundResource(R.drawable.button_action)
                    button.setTextColor(ContextCompat.getColor(itemView.context, R.color.twilight))
                }
                ColorScheme.DARK -> {
                    button.setBackgroundResource(R.drawable.button_action_dark)
                    button.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                }
                ColorScheme.RED -> {
                    button.setBackgroundResource(R.drawable.button_action_pink)
                    button.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                }
                else -> Unit
            }
            button.setOnClickListener {
                // A null listener is skipped, but onButtonClicked still runs, so the host callback
                // fires for every button.
                item.onClickListener?.invoke()
                onButtonClicked()
            }
        }
    }
}
