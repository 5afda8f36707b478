/*
 * Declares fetching the styles config and loading bubble styles from a given config.
 */
package pro.apki.govoroon.styles.data

import io.reactivex.Single
import pro.apki.govoroon.styles.model.Config
import pro.apki.govoroon.talk.model.BubbleStyle

interface StyleRepository {
    fun getConfig(): Single<Config>

    fun loadStyles(config: Config): Single<List<BubbleStyle>>
}
