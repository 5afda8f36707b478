/*
 * Stores talks and their quotes through TalkDao and rebuilds them as Talk models, taking quote
 * authors from ParticipantDao and styles from BubbleStyleDao. Every read goes through toTalk,
 * which loads each talk's quotes. Every quote write goes through replaceQuotes, so a talk's quotes
 * are replaced as a whole, never merged. saveTalk picks update or insert by looking up the talkId
 * string.
 */
package pro.apki.govoroon.talks.repository

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

import java.util.concurrent.Callable

import pro.apki.govoroon.di.participant.ParticipantDao
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.data.member.MemberEntity
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.talk.dao.TalkDao
import pro.apki.govoroon.talk.dao.TalkEntity
import pro.apki.govoroon.talk.model.Child
import pro.apki.govoroon.talk.model.Other
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.QuoteMapper
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkMapper
import pro.apki.govoroon.talk.model.TalkWithStyle

class TalkRepositoryImpl(private val talksDao: TalkDao, private val membersDao: ParticipantDao, private val bubbleDao: BubbleStyleDao) : TalkRepository {
    private fun insertTalk(talk: Talk): Single<Int> {
        // The quotes are keyed by the row id the insert returns, narrowed from Long to Int, not by
        // talk.id.
        return talksDao.insertTalk(TalkMapper.toEntity(talk)).flatMap { talkIdLong ->
            val talkId = talkIdLong.toInt()
            replaceQuotes(talkId, talk.quotes)
                    .andThen(Single.just(talkId))
        }
    }

    private fun findMemberEntity(memberId: Int?): MemberEntity? {
        return if (memberId != null) {
            // An unknown or null author id falls back to firstSomebody, so a quote whose member is
            // gone is credited to that member.
            membersDao.getById(memberId) ?: membersDao.firstSomebody()
        } else {
            membersDao.firstSomebody()
        }
    }

    private fun replaceQuotes(talkId: Int, quotes: List<Quote>): Completable {
        return talksDao.deleteQuotesByTalkId(talkId)
                .andThen(talksDao.insertQuotes(quotes.map { QuoteMapper.toEntity(talkId, it) }))
    }

    private fun toTalk(talk: TalkEntity): Talk {
        // Runs synchronously inside the caller's map: one quote query per talk, plus one member
        // lookup per quote.
        val quotes = talksDao.getQuotesByTalkId(talk.id).map { QuoteMapper.fromEntity(it, findMemberEntity(it.participantId)) }
        // authors of the quotes, each member once
        val members = quotes.mapNotNull {
            // Only Child and Other quotes add an author. distinctBy keeps the first of each id, so
            // authors A, B, A give [A, B].
            when (it) {
                is Child -> it.author
                is Other -> it.author
                else -> null
            }
        }.distinctBy { it.id }
        return TalkMapper.toTalk(talk, quotes, members)
    }

    override fun findById(talkId: String): Single<Talk> {
        return talksDao.getTalkByTalkId(talkId).map { toTalk(it) }
    }

    override fun getTalks(): Single<List<Talk>> {
        return talksDao.getAllOrderedByDate().map { it.map { t -> toTalk(t) } }
    }

    override fun deleteTalk(id: Int): Completable {
        // Takes the Int row id, not the talkId string. Quotes are deleted only after the talk row
        // is deleted without error.
        return talksDao.deleteTalkById(id).andThen(talksDao.deleteQuotesByTalkId(id))
    }

    override fun setParticipant(talkId: String, participant: FamilyMember?): Completable {
        return Completable.fromCallable(Callable {
            talksDao.updateShowAgeParticipant(talkId, participant?.id)
        })
    }

    override fun getStyledTalks(): Single<List<TalkWithStyle>> {
        // A styleId with no stored style falls back to BubbleStyle.DEFAULT in TalkMapper.
        return talksDao.getAllOrderedByDate().map { it.map { t -> toTalk(t).let { f -> TalkMapper.toStyledTalk(f, bubbleDao.findByBubbleId(f.styleId)) } } }
    }

    override fun updateStyles(talks: List<Talk>): Completable {
        return Completable.fromCallable(Callable {
            // Each row is matched by both its row id and its talkId.
            talks.forEach { talksDao.updateStyle(it.id, it.talkId, it.styleId) }
        })
    }

    // updates the talk when it is already stored, inserts it otherwise
    override fun saveTalk(talk: Talk): Completable {
        // An existing row routes to updateTalk, whose toMaybe always emits, so switchIfEmpty
        // inserts only when no row was found.
        return talksDao.findByTalkId(talk.talkId)
                .flatMap { updateTalk(talk).toMaybe() }
                .switchIfEmpty(insertTalk(talk))
                .ignoreElement()
    }

    private fun updateTalk(talk: Talk): Single<Int> {
        // A null photo URI is written as an empty string. The quotes are replaced under talk.id,
        // so the talk must carry its stored row id.
        return talksDao.updateTalk(talk.talkId, talk.title, talk.age, talk.date.time, talk.photoUri ?: "", talk.emoji, talk.showAgeOfParticipant?.id, talk.styleId)
                .andThen(replaceQuotes(talk.id, talk.quotes).andThen(Single.just(talk.id)))
    }

    override fun getLastStyledTalk(): Maybe<TalkWithStyle> {
        // Completes empty when getLatestTalk finds no talk.
        return talksDao.getLatestTalk().map { talk ->
            toTalk(talk).let { f -> TalkMapper.toStyledTalk(f, bubbleDao.findByBubbleId(talk.styleId)) }
        }
    }

}
