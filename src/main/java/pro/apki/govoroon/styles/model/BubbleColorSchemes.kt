/*
 * Color scheme decoded by Gson from the config, also Parcelable so it can travel inside Settings;
 * writeToParcel and CREATOR must agree on field order.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BubbleColorSchemes(
  @SerializedName("id")
  val id: String,
  @SerializedName("bg_color")
  val backgroundColor: String,
  @SerializedName("is_bg_dark")
  val isDark: Boolean,
  @SerializedName("bubble_color")
  val bubbleColor: String,
  @SerializedName("destructive_color")
  val destructiveColor: String
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BubbleColorSchemes> =
      object : Parcelable.Creator<BubbleColorSchemes> {
        // Reads id, background, dark flag, bubble and destructive colors in the order they were
        // written; a null string in the parcel makes !! throw.
        override fun createFromParcel(source: Parcel): BubbleColorSchemes = BubbleColorSchemes(
          source.readString()!!,
          source.readString()!!,
          source.readInt() != 0,
          source.readString()!!,
          source.readString()!!
        )

        override fun newArray(size: Int): Array<BubbleColorSchemes?> = arrayOfNulls(size)
      }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(id)
    writeString(backgroundColor)
    // The dark flag goes out as 1 or 0 and is read back with any non-zero value meaning true.
    writeInt((if (isDark) 1 else 0))
    writeString(bubbleColor)
    writeString(destructiveColor)
  }
}
