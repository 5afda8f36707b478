/*
 * Declares reactive reads of bubble styles: all styles, the first one, one by id, and the one
 * after a given style.
 */
package pro.apki.govoroon.styles.data

import io.reactivex.Single
import pro.apki.govoroon.talk.model.BubbleStyle

interface BubbleStore {
    fun getAllStyles(): Single<List<BubbleStyle>>

    fun getFirstStyle(): Single<BubbleStyle>

    fun getStyleById(styleId: String): Single<BubbleStyle>

    fun getNextStyle(style: BubbleStyle): Single<BubbleStyle>
}
