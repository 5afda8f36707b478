package pro.apki.govoroon.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso
import pro.apki.govoroon.R

object AvatarLoader {

    /**
     * An avatar is either a drawable name ("R.drawable.ic_fox" or a bare "ic_son_colored"), looked
     * up by the part after the last '.', or a photo uri (content:// or file://) loaded by Picasso.
     * A null or empty avatar shows the default fox.
     */
    fun load(view: ImageView, avatar: String?) {
        // The empty check comes first, so the later branches see a non-null string.
        when {
            avatar.isNullOrEmpty() -> view.setImageResource(R.drawable.ic_fox)
            // Any "://" marks a uri; everything else is taken as a drawable name.
            avatar.contains("://") -> Picasso.get().load(avatar).into(view)
            else -> view.setImageResource(
                view.resources.getIdentifier(avatar.substringAfterLast('.'), "drawable", view.context.packageName)
            )
        }
    }
}
