/*
 * Shows a flat list of family members in a RecyclerView, giving each row a rounded, top-rounded,
 * bottom-rounded or plain card shape depending on where it sits. setItems wraps members as
 * MemberRow items. getItemViewType returns a layout resource id as the view type, and
 * onCreateViewHolder maps that id back to a holder class. Taps on member holders go to
 * onItemClicked, and the add-row holder gets onAddClicked.
 */
package pro.apki.govoroon.member.picker

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import pro.apki.govoroon.R
import pro.apki.govoroon.data.member.MemberItem
import pro.apki.govoroon.family.holder.AddMemberViewHolder
import pro.apki.govoroon.family.holder.BaseMemberViewHolder
import pro.apki.govoroon.family.holder.BottomRoundedMemberViewHolder
import pro.apki.govoroon.family.holder.FamilyMemberViewHolder
import pro.apki.govoroon.family.holder.GroupViewHolder
import pro.apki.govoroon.family.holder.RoundedMemberViewHolder
import pro.apki.govoroon.family.holder.TopRoundedMemberViewHolder
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation

class MemberAdapter (
    private val onAddClicked: (Generation) -> Unit,
    private val onItemClicked: (FamilyMember) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Always replaced as a whole by setItems, never edited in place, and empty until the first
     * call.
     */
    private var items = emptyList<MemberItem>()

    /**
     * Keeps display order and skips any header or group rows, so the first element is the top
     * member row.
     */
    fun getMembers(): List<FamilyMember> {
        return items.filterIsInstance<MemberItem.MemberRow>().map { it.member }
    }

    /**
     * Every member becomes a MemberRow, and notifyDataSetChanged rebinds all rows, because the
     * card shape of a row depends on its neighbours.
     */
    fun setItems(new: List<FamilyMember>) {
        items = new.map(MemberItem::MemberRow)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The layout id doubles as the view type, so every id returned here needs a matching branch in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is MemberItem.GroupHeaderItem -> R.layout.item_family_button
        is MemberItem.GroupItem -> R.layout.item_family_group
        is MemberItem.MemberRow -> layoutForPosition(position)
    }

    private fun layoutForPosition(position: Int): Int {
        // Null only at the last position, which is what gives that row the bottom-rounded shape.
        val nextItem = if (position < (items.size - 1)) items[position + 1] else null

        // For three member rows, position 0 is top-rounded, 1 is plain and 2 is bottom-rounded. A
        // single row is fully rounded. Position 0 followed by a non-member item gets the plain
        // layout.
        return when {
            position == 0 && items.size == 1 -> R.layout.item_family_rounded
            position == 0 && nextItem is MemberItem.MemberRow -> R.layout.item_family_top_rounded
            nextItem == null -> R.layout.item_family_bottom_rounded
            else -> R.layout.item_family
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holder types not listed here are left unbound. The four card variants share
        // BaseMemberViewHolder's bind through the cast.
        when (holder) {
            is AddMemberViewHolder -> holder.bind(items[position])
            is GroupViewHolder -> holder.bind(items[position])
            is FamilyMemberViewHolder,
            is RoundedMemberViewHolder,
            is TopRoundedMemberViewHolder,
            is BottomRoundedMemberViewHolder ->
                (holder as BaseMemberViewHolder).bind(items[position])
        }
    }

    /**
     * Any view type without a branch fails fast with an error instead of returning a wrong holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
        R.layout.item_family -> FamilyMemberViewHolder(parent, onItemClicked)
        R.layout.item_family_bottom_rounded -> BottomRoundedMemberViewHolder(parent, onItemClicked)
        R.layout.item_family_button -> AddMemberViewHolder(parent, onAddClicked)
        R.layout.item_family_group -> GroupViewHolder(parent)
        R.layout.item_family_rounded -> RoundedMemberViewHolder(parent, onItemClicked)
        R.layout.item_family_top_rounded -> TopRoundedMemberViewHolder(parent, onItemClicked)
        else -> error("Unknown type $viewType")
    }
}
