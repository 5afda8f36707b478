/*
 * Base holder for quote rows that turns an optional family member into a gendered label read from
 * string resources, with the member's name filled in.
 */
package pro.apki.govoroon.talks.quote.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pro.apki.govoroon.R
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family2.Gender

abstract class BaseQuoteViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
  fun formatMemberLabel(member: FamilyMember?) : String
  {
    // A missing member yields an empty label.
    if (member == null) return ""
    return when (member.gender) {
      Gender.MALE -> itemView.context.resources.getString(
        R.string.talks_quote_member_male,
        member.name)

      Gender.FEMALE -> itemView.context.resources.getString(
        R.string.talks_quote_member_female,
        member.name)
    }
  }
}
