/*
 * Holder for a group heading row that shows the name string of the item's generation.
 */
package pro.apki.govoroon.family.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.data.member.MemberItem

internal class GroupViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_family_group, parent, false)) {

    private val groupTextView: TextView = itemView.findViewById(R.id.groupTextView)!!

    internal fun bind(item: MemberItem) {
        // Only GroupItem is accepted; any other MemberItem makes this cast throw
        // ClassCastException.
        val generation = (item as MemberItem.GroupItem).group
        groupTextView.setText(generation.nameRes)
    }
}
