package pro.apki.govoroon.family.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.data.member.MemberItem

internal class AddMemberViewHolder(parent: ViewGroup, private val onAddClicked: (Generation) -> Unit) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_family_button, parent, false)) {

    private val addButton: Button = itemView.findViewById(R.id.addMemberButton)!!

    internal fun bind(item: MemberItem) {
        // Only MemberItem.GroupHeaderItem is accepted here; any other item throws
        // ClassCastException.
        val generation = (item as MemberItem.GroupHeaderItem).group
        // The when has no else branch, so a new Generation value will not compile until it gets a
        // label here.
        val textRes = when (generation) {
            Generation.CHILD -> R.string.family_add_child
            Generation.PARENT -> R.string.family_add_parent
        }

        addButton.setText(textRes)

        // The listener is set on itemView, which is addButton itself (the root of
        // item_family_button), so a tap on the button reaches it.
        itemView.setOnClickListener { onAddClicked(generation) }
    }
}
