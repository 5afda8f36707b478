/*
 * Checks the status-id rules of FamilyMember, Generation and Gender, and which relation
 * FamilyPresenter2 asks the view to open when a member is added. Both MemberRepository and
 * FamilyView are reflection proxies: the repository serves the same member list for every call,
 * and the view keeps the argument of showMemberEditor. The presenter must be attached and loaded
 * before addMember is called, so the relation it offers depends on the members it has loaded.
 */
package pro.apki.govoroon.family2

import io.reactivex.Single
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.apki.govoroon.Host
import pro.apki.govoroon.di.members.MembersInteractor
import pro.apki.govoroon.family.FamilyPresenter2
import pro.apki.govoroon.family.FamilyView
import pro.apki.govoroon.member.repository.MemberRepository

/** The relation and status rules the family list and the member editor rest on. */
@RunWith(RobolectricTestRunner::class)
class RelationRulesTest {
    @After fun tearDown() { stopKoin() }

    private fun member(statusId: Int, name: String = "Olga") = FamilyMember(name = name, avatar = "a", statusId = statusId, dateOfBirth = null)

    /**
     * Every call on the proxy goes to answer with the method name and its arguments, or an empty
     * array when there are none. Whatever answer returns must fit the method's return type, or the
     * caller gets a ClassCastException.
     */
    private inline fun <reified T> stub(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args ?: emptyArray()) } as T

    /** The relation FamilyPresenter2.addMember opens the editor with, for members loaded in this order. */
    private fun nextRelation(group: Generation, vararg statusIds: Int): Int {
        var opened = 0
        val repo = stub<MemberRepository> { _, _ -> Single.just(statusIds.map { member(it) }) }
        val view = stub<FamilyView> { name, args -> if (name == "showMemberEditor") opened = args[0] as Int else Unit }
        FamilyPresenter2(MembersInteractor(repo)).apply { attach(view); loadFamily() }.let { presenter ->
            Host.waitFor(1000) { false }
            presenter.addMember(group)
        }
        return opened
    }

    @Test fun nextStatusSteps1To6AndWrapsToDaughter() {
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 1, 1), listOf(null, 1, 2, 3, 4, 5, 6, 7).map { FamilyMember.nextStatusId(it) })
        assertEquals(listOf(5, 5, 6, 5), listOf(3, 4, 5, 6).map { FamilyMember.oppositeStatusId(it) })
    }

    @Test fun addChildOrParentOpensTheNextFreeRelation() {
        assertEquals(1, nextRelation(Generation.CHILD, 7, 7))
        assertEquals(2, nextRelation(Generation.CHILD, 1, 3))
        // the "somebody" members seeded at launch are not adults: mother comes first
        assertEquals(3, nextRelation(Generation.PARENT, 1, 7, 7, 7))
        assertEquals(4, nextRelation(Generation.PARENT, 7, 3, 7))
        // with mother and father taken, the next free one after the last adult
        assertEquals(5, nextRelation(Generation.PARENT, 4, 3))
        assertEquals(6, nextRelation(Generation.PARENT, 3, 4, 5))
        // Traced: with 3, 4 and 5 present the next is 6, and with 6 last it goes back to 5, so
        // these two cases show 5 and 6 following each other once mother and father are taken.
        assertEquals(5, nextRelation(Generation.PARENT, 3, 4, 6))
    }

    @Test fun generationGenderAndDisplayNameFollowTheStatus() {
        assertEquals(listOf(1, 2), (1..7).filter { Generation.fromId(it) == Generation.CHILD })
        assertEquals(listOf(1, 3, 5), (1..7).filter { Gender.fromStatusId(it) == Gender.FEMALE })
        val context = RuntimeEnvironment.getApplication()
        assertEquals(listOf("Olga", "Olga", "Mother", "Father", "Grandma Olga", "Grandpa Olga", "Somebody"),
            (1..7).map { member(it).getDisplayName(context) })
    }
}
