/*
 * Copies style fields between the Room entity, the config schemes and the BubbleStyle model one
 * field at a time, with no conversion of the color strings.
 */
package pro.apki.govoroon.styles.model

import pro.apki.govoroon.styles.local.BubbleStyleEntity
import pro.apki.govoroon.talk.model.BubbleStyle

object StylesMapper {
  fun toStyle(entity: BubbleStyleEntity) = BubbleStyle(
    bubbleId = entity.bubbleId,
    backgroundColor = entity.backgroundColor,
    isDark = entity.isDark,
    bubbleColor = entity.bubbleColor,
    destructiveColor = entity.destructiveColor
  )

  /**
   * One entity per scheme, with id becoming bubbleId; duplicate ids in the config yield duplicate
   * entities, which the REPLACE insert collapses to the last one.
   */
  fun toEntities(config: Config): List<BubbleStyleEntity> = config.settings.schemes.map {
    BubbleStyleEntity(
      bubbleId = it.id,
      backgroundColor = it.backgroundColor,
      isDark = it.isDark,
      bubbleColor = it.bubbleColor,
      destructiveColor = it.destructiveColor
    )
  }


  fun toStyles(entities: List<BubbleStyleEntity>): List<BubbleStyle> = entities.map {
    BubbleStyle(
      bubbleId = it.bubbleId,
      backgroundColor = it.backgroundColor,
      isDark = it.isDark,
      bubbleColor = it.bubbleColor,
      destructiveColor = it.destructiveColor
    )
  }
}
