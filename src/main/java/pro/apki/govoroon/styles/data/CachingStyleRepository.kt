/*
 * Fetches the styles config from the remote API and turns it into bubble styles. loadStyles stores
 * them in the local database on the way.
 */
package pro.apki.govoroon.styles.data

import io.reactivex.Single
import pro.apki.govoroon.styles.local.BubbleStyleDao
import pro.apki.govoroon.styles.model.Config
import pro.apki.govoroon.styles.model.StylesMapper
import pro.apki.govoroon.styles.remote.StylesApi
import pro.apki.govoroon.talk.model.BubbleStyle

class CachingStyleRepository(
        private val api: StylesApi,
        private val bubbleDao: BubbleStyleDao) : StyleRepository {

    override fun getConfig(): Single<Config> {
        return api.fetchConfig()
    }

    override fun loadStyles(config: Config): Single<List<BubbleStyle>> {
        return Single.fromCallable {

            val entities = StylesMapper.toEntities(config)
            // Stored before being returned, so the emitted list matches what was just written.
            bubbleDao.replaceAll(entities)

            StylesMapper.toStyles(entities)
        }
    }
}
