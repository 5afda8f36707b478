/*
 * Serves bubble styles from the local database: each method asks the DAO for rows and converts
 * them to BubbleStyle with StylesMapper, wrapped in a Single. getStyleById falls back to
 * BubbleStyle.DEFAULT when no row matches, and getNextStyle cycles through the full list.
 */
package pro.apki.govoroon.styles.data

import io.reactivex.Single
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.styles.model.StylesMapper
import pro.apki.govoroon.talk.model.BubbleStyle

class BubbleDatabaseStore(private val bubbleDao: BubbleStyleDao) : BubbleStore {

    override fun getAllStyles(): Single<List<BubbleStyle>> {
        return bubbleDao.getAll()
                .map { StylesMapper.toStyles(it) }
    }

    override fun getFirstStyle(): Single<BubbleStyle> {
        return bubbleDao.getFirst()
                .map { StylesMapper.toStyle(it) }
    }

    override fun getStyleById(styleId: String): Single<BubbleStyle> {
        // fromCallable defers the DAO lookup until subscription, so the query runs on whatever
        // scheduler the subscriber picks.
        return Single.fromCallable {
            bubbleDao.findByBubbleId(styleId)?.let { StylesMapper.toStyle(it) } ?: BubbleStyle.DEFAULT
        }
    }

    override fun getNextStyle(style: BubbleStyle): Single<BubbleStyle> {
        return bubbleDao.getAll()
                .map {
                    // Wraps around to the first style when the current one is last or not found
                    val indexOfStyle = it.indexOfFirst { it.bubbleId == style.bubbleId }
                    val nextIndex = if (indexOfStyle < it.size - 1) indexOfStyle + 1 else 0
                    StylesMapper.toStyle(it[nextIndex])
                }
    }
}
