/*
 * Shared binding for member rows: subclasses only choose which layout to inflate. That layout must
 * contain nameTextView and avatarImageView, or the !! lookups throw during construction.
 */
package pro.apki.govoroon.family.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.data.member.MemberItem

abstract class BaseMemberViewHolder(
        itemView: View,
        private val onItemClicked: (FamilyMember) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    private val nameView: TextView = itemView.findViewById(R.id.nameTextView)!!
    private val avatarView: RoundedImageView = itemView.findViewById(R.id.avatarImageView)!!

    internal fun bind(item: MemberItem) {
        // Only MemberRow is accepted; any other MemberItem makes this cast throw
        // ClassCastException.
        val member = item as MemberItem.MemberRow
        AvatarLoader.load(avatarView, member.member.coloredAvatar)
        nameView.text = member.member.getDisplayName(itemView.context)
        // The listener is replaced on every bind, so a recycled holder reports the member it
        // currently shows.
        itemView.setOnClickListener { onItemClicked(member.member) }
    }
}
