/*
 * RxJava flatMap function that keeps only members whose isSomebody is false and emits the filtered
 * list at once through Single.just.
 */
package pro.apki.govoroon.di.members

import io.reactivex.Single
import io.reactivex.functions.Function
import pro.apki.govoroon.family2.FamilyMember

object ActiveMembersMapper : Function<List<FamilyMember>, Single<List<FamilyMember>>> {

    override fun apply(members: List<FamilyMember>): Single<List<FamilyMember>> {
        return Single.just(members.filter { member: FamilyMember ->
            !member.isSomebody
        })
    }
}
