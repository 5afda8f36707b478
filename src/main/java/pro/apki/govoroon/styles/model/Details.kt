/*
 * Numeric code with a localized title and message, parcelled as a long followed by the two
 * Description records, which the reader must consume in that same order.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Details(
  @SerializedName("code")
  val code: Long,
  @SerializedName("title")
  val title: Description,
  @SerializedName("message")
  val message: Description
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Details> = object : Parcelable.Creator<Details> {
      override fun createFromParcel(source: Parcel): Details = Details(
        source.readLong(),
        Description.CREATOR.createFromParcel(source),
        Description.CREATOR.createFromParcel(source)
      )

      override fun newArray(size: Int): Array<Details?> = arrayOfNulls(size)
    }
  }

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    // also only sequences the nested writes after the code; the method returns Unit either way.
    writeLong(code).also {
      title.writeToParcel(this, 0)
      message.writeToParcel(this, 0)
    }
  }
}
