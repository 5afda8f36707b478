/*
 * Member row holder inflating item_family_top_rounded; otherwise it binds and handles clicks like
 * the other BaseMemberViewHolder subclasses.
 */
package pro.apki.govoroon.family.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember

internal class TopRoundedMemberViewHolder(parent: ViewGroup, onItemClicked: (FamilyMember) -> Unit) : BaseMemberViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_family_top_rounded, parent, false),
        onItemClicked)
