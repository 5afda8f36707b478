/*
 * Use-case layer for talk screens that mostly forwards to the talk and member repositories,
 * combines a talk with its bubble style, and keeps a first-launch flag in preferences.
 */
package pro.apki.govoroon.talk.interactor

import io.reactivex.Flowable
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.Callable
import pro.apki.govoroon.prefs.PrefsStore
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talks.repository.TalkRepository

class TalkInteractor constructor(
    private val talksRepository: TalkRepository,
    private val membersRepository: MemberRepository,
    private val preferenceContract: PrefsStore,
    private val stylesInteractor: StylesInteractor
) {
    /**
     * Loads the talk first, then fetches the style by its styleId and pairs both; an error from
     * either step ends the Single with that error.
     */
    fun getTalkWithStyle(talkId: String): Single<TalkWithStyle> {
        return talksRepository.findById(talkId)
            .flatMap { talk -> stylesInteractor.getStyle(talk.styleId).map(TalkWithStyleMapper(talk)) }
    }

    fun getTalks(): Single<List<Talk>> {
        return talksRepository.getTalks()
    }

    fun updateTalkAuthor(talkId: String, author: FamilyMember?): Completable {
        return talksRepository.setParticipant(talkId, author)
    }

    fun getMembers(): Flowable<List<FamilyMember>> {
        return membersRepository.getMembers()
    }

    fun saveTalk(talk: Talk): Completable {
        return talksRepository.saveTalk(talk)
    }

    fun deleteTalk(id: Int): Completable {
        return talksRepository.deleteTalk(id)
    }

    fun getStyledTalks(): Single<List<TalkWithStyle>> {
        return talksRepository.getStyledTalks()
    }

    /**
     * fromCallable defers the read until subscription; a missing key reads as true, so this
     * reports a first launch until markFirstLaunchDone stores false.
     */
    fun isFirstLaunch(): Single<Boolean> {
        return Single.fromCallable(Callable { preferenceContract.getBoolean("KEY_FIRST_LAUNCH", true) })
    }

    /**
     * Writes at call time rather than on subscription.
     */
    fun markFirstLaunchDone() {
        preferenceContract.putBoolean("KEY_FIRST_LAUNCH", false)
    }

    /**
     * Null entries are dropped before the list reaches updateStyles.
     */
    fun saveTalks(talks: List<Talk?>): Completable {
        return talksRepository.updateStyles(talks.filterNotNull())
    }
}
