package pro.apki.govoroon.talk.model

import java.util.Date

import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.styles.local.BubbleStyleEntity
import pro.apki.govoroon.talk.dao.TalkEntity

/**
 * Converts between stored talk rows, domain talks and styled talks; holds no state.
 */
internal object TalkMapper {
    internal fun toTalk(entity: TalkEntity, quotes: List<Quote>, members: List<FamilyMember>): Talk {
        // the member whose age is shown, looked up among the talk's members
        val showAge = members.find { it.id == entity.showAgeOfParticipantId }
        return Talk(entity.talkId, entity.id, entity.title, Date(entity.date), entity.age, entity.photoUri, entity.emoji, members, quotes.toMutableList(), showAge, entity.styleId)
    }

    internal fun toEntity(talk: Talk): TalkEntity {
        // The row id is not passed, so the entity's own default id applies; the age member is
        // stored only by its id.
        return TalkEntity(talkId = talk.talkId, title = talk.title, age = talk.age, date = talk.date.time, emoji = talk.emoji, photoUri = talk.photoUri, showAgeOfParticipantId = talk.showAgeOfParticipant?.id, styleId = talk.styleId)
    }

    private fun toBubbleStyle(style: BubbleStyleEntity): BubbleStyle {
        return BubbleStyle(style.bubbleId, style.backgroundColor, style.isDark, style.bubbleColor, style.destructiveColor)
    }

    internal fun toStyledTalk(talk: Talk, styleEntity: BubbleStyleEntity?): TalkWithStyle {
        // A style id missing from the stored styles (e.g. before the config is loaded) falls back
        // to the default style.
        return TalkWithStyle(talk, styleEntity?.let { toBubbleStyle(it) } ?: BubbleStyle.DEFAULT)
    }
}
