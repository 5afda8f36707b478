/*
 * Defines how talks are stored and read. Reads return talks with their quotes and members, and
 * some are paired with a bubble style. Writes are Completables that save, delete, restyle or set a
 * talk's participant.
 */
package pro.apki.govoroon.talks.repository

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle

interface TalkRepository {
    fun findById(talkId: String): Single<Talk>
    fun getTalks(): Single<List<Talk>>
    fun deleteTalk(id: Int): Completable
    fun setParticipant(talkId: String, participant: FamilyMember?): Completable
    fun getStyledTalks(): Single<List<TalkWithStyle>>
    fun updateStyles(talks: List<Talk>): Completable
    fun saveTalk(talk: Talk): Completable
    fun getLastStyledTalk(): Maybe<TalkWithStyle>
}
