/*
 * Retrofit endpoint that GETs the settings JSON and emits it once as a Config.
 */
package pro.apki.govoroon.styles.remote

import io.reactivex.Single
import pro.apki.govoroon.styles.model.Config
import retrofit2.http.GET

interface StylesApi {
  @GET("app/settings/android.json")
  fun fetchConfig(): Single<Config>
}
