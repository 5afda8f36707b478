/*
 * RxJava Function bound to one talk, so a style emitted later can be paired with that talk inside
 * map.
 */
package pro.apki.govoroon.talk.interactor

import io.reactivex.functions.Function
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle

internal class TalkWithStyleMapper(private val talk: Talk) : Function<BubbleStyle, TalkWithStyle> {
    override fun apply(style: BubbleStyle): TalkWithStyle {
        return TalkWithStyle(talk, style)
    }
}
