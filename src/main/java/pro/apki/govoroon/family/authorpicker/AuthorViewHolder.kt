/*
 * Inflates one rounded member row and fills it from a MemberRow: it loads the avatar by the
 * member's colored avatar name, shows the member's display name, and reports that member to the
 * click callback on tap.
 */
package pro.apki.govoroon.family.authorpicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.data.member.MemberItem
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.utils.AvatarLoader

class AuthorViewHolder constructor(
    parent: ViewGroup,
    private val onAuthorClicked: (FamilyMember) -> Unit
)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_rounded, parent, false)) {

    private val nameView = itemView.findViewById<TextView>(R.id.nameTextView)!!
    private val avatarView = itemView.findViewById<RoundedImageView>(R.id.avatarImageView)!!

    fun bind(item: MemberItem) {
        // Only MemberRow items are accepted; any other MemberItem kind fails this cast.
        val member = item as MemberItem.MemberRow
        val avatarName = member.member.coloredAvatar
        AvatarLoader.load(avatarView, avatarName)
        nameView.text = member.member.getDisplayName(itemView.context)
        // The listener is set again on each bind, so a recycled row reports the member it shows
        // now.
        itemView.setOnClickListener {
            onAuthorClicked(member.member)
        }
    }
}
