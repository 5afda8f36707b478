/*
 * Top-level config holding a Version and the Settings, parcelled by letting each nested object
 * write itself into the same parcel in turn.
 */
package pro.apki.govoroon.styles.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Config(
  @SerializedName("version")
  val version: Version,
  @SerializedName("settings")
  val settings: Settings
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
      // Version is read first because writeToParcel writes it first; changing either order
      // misreads every field that follows.
      override fun createFromParcel(source: Parcel): Config = Config(
        Version.CREATOR.createFromParcel(source),
        Settings.CREATOR.createFromParcel(source)
      )

      override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    version.writeToParcel(this, 0)
    settings.writeToParcel(this, 0)
  }
}
