/*
 * List of color schemes from the config's color_schemes key, parcelled as a count followed by each
 * scheme's own record.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Settings(
  @SerializedName("color_schemes")
  val schemes: List<BubbleColorSchemes>
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Settings> = object : Parcelable.Creator<Settings> {
      override fun createFromParcel(source: Parcel): Settings {
        // The count says how many scheme records follow, e.g. a 2 from writeToParcel makes this
        // read two schemes and stop; a negative count makes MutableList throw.
        val count = source.readInt()
        return Settings(MutableList(count) {
          BubbleColorSchemes.CREATOR.createFromParcel(source)
        })
      }

      override fun newArray(size: Int): Array<Settings?> = arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
    writeInt(schemes.size).also {
      schemes.forEach {
        it.writeToParcel(dest, 0)
      }
    }
  }
}
