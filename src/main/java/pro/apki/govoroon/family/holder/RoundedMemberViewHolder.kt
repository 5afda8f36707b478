/*
 * Member row holder inflating item_family_rounded; its layout must still supply nameTextView and
 * avatarImageView for the inherited lookups.
 */
package pro.apki.govoroon.family.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember

internal class RoundedMemberViewHolder(parent: ViewGroup, onItemClicked: (FamilyMember) -> Unit) : BaseMemberViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_family_rounded, parent, false),
        onItemClicked)
