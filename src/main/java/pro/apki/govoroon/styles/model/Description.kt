/*
 * Text in English and Russian, parcelled as two strings written en then ru and read back in that
 * same order.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class Description(
  @SerializedName("en")
  val en: String,
  @SerializedName("ru")
  val ru: String
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Description> = object : Parcelable.Creator<Description> {
      override fun createFromParcel(source: Parcel): Description =
        Description(source.readString()!!, source.readString()!!)

      override fun newArray(size: Int): Array<Description?> = arrayOfNulls(size)
    }
  }

  /**
   * Only the language "en" picks the English text; every other language, such as "de" or an empty
   * one, falls back to Russian.
   */
  fun localize(locale: Locale): String {
    return when (locale.language) {
      "en" -> en
      else -> ru
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(en)
    writeString(ru)
  }
}
