/*
 * Member row holder using the item_family layout; all binding and click handling is inherited from
 * BaseMemberViewHolder.
 */
package pro.apki.govoroon.family.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember

internal class FamilyMemberViewHolder(parent: ViewGroup, onItemClicked: (FamilyMember) -> Unit) : BaseMemberViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_family, parent, false),
        onItemClicked)
