/*
 * Single entry point for bubble styles: lookups and listings come straight from
 * stylesLocalRepository, the next style pairs talksRepository with that store, and the config work
 * chains two stylesRepository calls.
 */
package pro.apki.govoroon.styles.interactor

import pro.apki.govoroon.styles.data.BubbleStore
import pro.apki.govoroon.styles.data.StyleRepository
import pro.apki.govoroon.talks.repository.TalkRepository

class StylesInteractor(
  private val stylesRepository: StyleRepository,
  private val stylesLocalRepository: BubbleStore,
  private val talksRepository: TalkRepository
) {

  fun getStyle(styleId: String) = stylesLocalRepository.getStyleById(styleId)

  fun getAllStyles() = stylesLocalRepository.getAllStyles()


  // Style after the latest talk's style from talksRepository, else the first stored style.
  fun getNextStyle() =
    talksRepository.getLastStyledTalk()
      .flatMap { stylesLocalRepository.getNextStyle(it.style).toMaybe() }
      .switchIfEmpty(stylesLocalRepository.getFirstStyle())

  /**
   * loadStyles receives the config that getConfig emits, so it runs only after that fetch
   * succeeds.
   */
  fun fetchAndStoreConfig() =
    stylesRepository.getConfig().flatMap(stylesRepository::loadStyles)
}
