/*
 * Lays out family members by generation as a flat list for a RecyclerView: each generation gets a
 * group item, then its member rows, then an add-button item. The layout id serves as the view
 * type, chosen by item kind and, for member rows, by the items on either side; onCreateViewHolder
 * maps each layout id back to a holder.
 */
package pro.apki.govoroon.family.adapter

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Generation
import pro.apki.govoroon.data.member.MemberItem
import pro.apki.govoroon.family.holder.AddMemberViewHolder
import pro.apki.govoroon.family.holder.BaseMemberViewHolder
import pro.apki.govoroon.family.holder.BottomRoundedMemberViewHolder
import pro.apki.govoroon.family.holder.FamilyMemberViewHolder
import pro.apki.govoroon.family.holder.GroupViewHolder
import pro.apki.govoroon.family.holder.RoundedMemberViewHolder
import pro.apki.govoroon.family.holder.TopRoundedMemberViewHolder

class FamilyAdapter(
	private val onAddClicked: (Generation) -> Unit,
	private val onItemClicked: (FamilyMember) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Before setMembers runs, the list holds only group items, so getRoundedLayout is never
	 * reached.
	 */
	private var items: List<MemberItem> = Generation.all().map { MemberItem.GroupItem(group = it) }

	@Suppress("NestedBlockDepth")
	@LayoutRes
	private fun getRoundedLayout(position: Int): Int {
		// Indexes stay in range because setMembers puts a group item before each generation's rows
		// and an add-button item after them.
		val previous = items[position - 1]
		val next = items[position + 1]
		// For example, one member alone gets the fully rounded layout; with three members, the
		// first is top rounded, the middle plain and the last bottom rounded.
		return when {
			previous is MemberItem.GroupItem && next is MemberItem.GroupHeaderItem -> {
				R.layout.item_family_rounded
			}

			previous is MemberItem.GroupItem && next is MemberItem.MemberRow -> {
				R.layout.item_family_top_rounded
			}

			previous is MemberItem.MemberRow && next is MemberItem.GroupHeaderItem -> {
				R.layout.item_family_bottom_rounded
			}

			else -> R.layout.item_family
		}
	}

	fun setMembers(new: List<FamilyMember>) {
		val list = mutableListOf<MemberItem>()
		for (group in Generation.all()) {
			// Members whose generation is not in Generation.all() are left out of the list.
			val mems = new.asSequence().filter { it.generation == group }
				.map { MemberItem.MemberRow(it) }.toList()
			// A generation with no members still gets its group item and add button.
			list.add(MemberItem.GroupItem(group = group))
			list.addAll(mems)
			list.add(MemberItem.GroupHeaderItem(group = group))
		}
		items = list
		// Every row is rebound, since the whole list is replaced at once.
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int {
		return items.size
	}

	@LayoutRes
	override fun getItemViewType(position: Int): Int =
		when (items[position]) {
			is MemberItem.GroupHeaderItem -> R.layout.item_family_button
			is MemberItem.GroupItem -> R.layout.item_family_group
			is MemberItem.MemberRow -> getRoundedLayout(position)
		}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (holder) {
			is AddMemberViewHolder -> holder.bind(items[position])
			is GroupViewHolder -> holder.bind(items[position])
			is TopRoundedMemberViewHolder,
			is BottomRoundedMemberViewHolder,
			is RoundedMemberViewHolder,
			is FamilyMemberViewHolder -> (holder as BaseMemberViewHolder).bind(items[position])
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			R.layout.item_family_button -> AddMemberViewHolder(parent, onAddClicked)
			R.layout.item_family_group -> GroupViewHolder(parent)
			R.layout.item_family -> FamilyMemberViewHolder(parent, onItemClicked)
			R.layout.item_family_rounded -> RoundedMemberViewHolder(parent, onItemClicked)
			R.layout.item_family_top_rounded -> TopRoundedMemberViewHolder(parent, onItemClicked)
			R.layout.item_family_bottom_rounded -> BottomRoundedMemberViewHolder(
				parent,
				onItemClicked
			)

			else -> throw IllegalStateException("Unknown type $viewType")
		}
	}
}
