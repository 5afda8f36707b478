/*
 * Shows a list of family members as clickable rows. setAuthors wraps each member in a MemberRow
 * and redraws the whole list, and each row passes the tapped member to the callback.
 */
package pro.apki.govoroon.family.authorpicker

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.data.member.MemberItem
import pro.apki.govoroon.family2.FamilyMember

class AuthorAdapter(private val onAuthorClicked: (FamilyMember) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = listOf<MemberItem.MemberRow>()

    fun setAuthors(new: List<FamilyMember>) {
        items = new.map { MemberItem.MemberRow(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates AuthorViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AuthorViewHolder).bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthorViewHolder(parent, onAuthorClicked)
    }

}
