/*
 * Parcelable label made of a string resource id and a ColorScheme, compared and hashed by both. It
 * writes the id and then the scheme's name, and CREATOR reads them back in that same order.
 */
package pro.apki.govoroon.ui.action

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

class TextContainer(@StringRes val textRes: Int, val type: ColorScheme) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextContainer) return false

        if (textRes != other.textRes) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textRes.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextContainer(textRes=$textRes, type=$type)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(textRes)
        // Writing the name rather than the ordinal means a parcel still maps to the same constant
        // if ColorScheme entries are reordered.
        parcel.writeString(type.name)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<TextContainer> {
            override fun createFromParcel(source: Parcel?): TextContainer =
                TextContainer((source!!.readInt()), ColorScheme.valueOf(source.readString()!!))

            override fun newArray(size: Int): Array<TextContainer?> = arrayOfNulls(size)
        }
    }
}
