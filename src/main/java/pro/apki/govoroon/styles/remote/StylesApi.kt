package pro.apki.govoroon.styles.remote

import g.a.s
import pro.apki.govoroon.styles.model.Config
import retrofit2.z.d_2

interface StylesApi {
  /**
   * Path is resolved against the Retrofit base URL; the response body maps onto Config.
   */
  @d_2("app/settings/android.json")
  fun fetchConfig(): s<Config>
}
