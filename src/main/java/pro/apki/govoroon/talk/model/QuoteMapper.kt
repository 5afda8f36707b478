/*
 * Converts between stored QuoteEntity rows and Quote objects, using the type ids 1, 2 and 3 from
 * Quote.typeOf to pick the kind.
 */
package pro.apki.govoroon.talk.model

import pro.apki.govoroon.data.member.MemberEntity
import pro.apki.govoroon.data.member.MemberMapper
import pro.apki.govoroon.talk.dao.QuoteEntity

object QuoteMapper {
    /**
     * quoteId is not taken from the entity, so a story gets a new random UUID on each load. A null
     * memberEntity gives a null author, and any other typeId throws IllegalStateException.
     */
    fun fromEntity(entity: QuoteEntity, memberEntity: MemberEntity?): Quote {
        return when (entity.typeId) {
            1 -> QuoteWithoutAuthor(talkId = entity.talkId, text = entity.text)
            2 -> Child(talkId = entity.talkId, text = entity.text, author = memberEntity?.let { MemberMapper.toMember(it) })
            3 -> Other(talkId = entity.talkId, text = entity.text, author = memberEntity?.let { MemberMapper.toMember(it) })
            else -> error("Unknown typeId ${entity.typeId}")
        }
    }

    /**
     * The row's parent comes from parentId, not from the quote's talkId, and a story stores no
     * author id.
     */
    fun toEntity(parentId: Int, quote: Quote): QuoteEntity {
        return when(quote) {
            is QuoteWithoutAuthor -> QuoteEntity(parentId, quote.text, Quote.typeOf(quote), null)
            is Child -> QuoteEntity(parentId, quote.text, Quote.typeOf(quote), quote.author?.id)
            is Other -> QuoteEntity(parentId, quote.text, Quote.typeOf(quote), quote.author?.id)
            else -> error("Unknown quote type $quote")
        }
    }
}
