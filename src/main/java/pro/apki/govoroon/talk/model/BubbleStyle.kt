/*
 * Parcelable bubble theme holding colors as six-digit hex strings without a leading '#', turned
 * into color ints on request, plus resource colors chosen only by isDark.
 */
package pro.apki.govoroon.talk.model

import android.graphics.Color
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import kotlinx.android.parcel.Parcelize
import pro.apki.govoroon.R

@Parcelize
data class BubbleStyle(
    val bubbleId: String,
    private val backgroundColor: String,
    val isDark: Boolean,
    private val bubbleColor: String,
    private val destructiveColor: String
) : Parcelable {
    companion object {
        /**
         * isDark is false here, so the resource properties give white backgrounds with twilight
         * bubbles and text.
         */
        val DEFAULT: BubbleStyle = BubbleStyle(
            bubbleId = "pink_light",
            backgroundColor = "ffc6f8",
            isDark = false,
            bubbleColor = "655fb0",
            destructiveColor = "ff7664"
        )
    }

    @ColorInt
    fun getBackgroundColor(): Int {
        // Prefixes '#', so "ffc6f8" parses to opaque 0xFFFFC6F8; a malformed string makes
        // parseColor throw IllegalArgumentException.
        return Color.parseColor("#$backgroundColor")
    }

    @ColorInt
    fun getBubbleColor(): Int {
        return Color.parseColor("#$bubbleColor")
    }

    @ColorInt
    fun getDestructiveColor(): Int {
        return Color.parseColor("#$destructiveColor")
    }

    // Background color with alpha D9 (about 85% opaque)
    @ColorInt
    fun getBackgroundColorTransparent(): Int {
        // The six stored digits after the D9 prefix form eight-digit ARGB, for example #D9ffc6f8.
        return Color.parseColor("#D9$backgroundColor")
    }

    /**
     * These ignore the hex fields, so two styles with the same isDark share all resource colors.
     */
    @get:ColorRes
    val backgroundTransparentRes: Int
        get() = if (isDark) R.color.twilightTransparent else R.color.whiteTransparent

    @get:ColorRes
    val backgroundColorRes: Int
        get() = if (isDark) R.color.twilight else R.color.white

    @get:ColorRes
    val bubbleColorRes: Int
        get() = if (isDark) R.color.white else R.color.twilight

    @get:ColorRes
    val bubbleTransparentRes: Int
        get() = if (isDark) R.color.whiteTransparent else R.color.twilightTransparent

    @get:ColorRes
    val textColorRes: Int
        get() = if (isDark) R.color.white else R.color.twilight
}
