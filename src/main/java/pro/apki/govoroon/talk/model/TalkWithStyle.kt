package pro.apki.govoroon.talk.model

import android.os.Parcel
import android.os.Parcelable

data class TalkWithStyle(val talk: Talk, val style: BubbleStyle) : Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Talk is written before style, matching the read order in TalkWithStyleCreator. Bodies carry
     * no class name, so each is read through its own CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        talk.writeToParcel(dest, 0)
        style.writeToParcel(dest, 0)
    }

    /**
     * These give the same result as the data-class defaults, comparing talk and style.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TalkWithStyle) return talk == other.talk && style == other.style
        return false
    }

    override fun hashCode(): Int {
        var result: Int = talk.hashCode()
        result = 31 * result + style.hashCode()
        return result
    }

    override fun toString(): String {
        return "TalkWithStyle(talk=$talk, style=$style)"
    }

    class TalkWithStyleCreator: Parcelable.Creator<TalkWithStyle> {
        override fun createFromParcel(source: Parcel): TalkWithStyle {
            return TalkWithStyle(Talk.CREATOR.createFromParcel(source), BubbleStyle.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<TalkWithStyle?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        fun fromStyle(style: BubbleStyle): TalkWithStyle {
            // The new talk takes the style's bubbleId as its styleId, which ties the two together.
            return TalkWithStyle(Talk.create(style.bubbleId), style)
        }

        @Suppress("unused")
        @JvmField
        val CREATOR = TalkWithStyleCreator()
    }
}
