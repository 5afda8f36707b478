/*
 * Required and available version details plus the store link, parcelled as two Details records
 * followed by the link string.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Version(
  @SerializedName("required")
  val required: Details,
  @SerializedName("available")
  val available: Details,
  @SerializedName("store_link")
  val storeLink: String
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Version> = object : Parcelable.Creator<Version> {
      // Required is read before available because it is written first; both are Details, so
      // swapping them would silently exchange the two without any error.
      override fun createFromParcel(source: Parcel): Version = Version(
        Details.CREATOR.createFromParcel(source),
        Details.CREATOR.createFromParcel(source),
        source.readString()!!
      )

      override fun newArray(size: Int): Array<Version?> = arrayOfNulls(size)
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    required.writeToParcel(this, 0)
    available.writeToParcel(this, 0)
    writeString(storeLink)
  }
}
