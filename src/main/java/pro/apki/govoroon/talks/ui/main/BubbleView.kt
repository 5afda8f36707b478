/*
 * A FrameLayout that inflates its bubble layout into itself on construction and lets callers
 * recolor the inner foreground view.
 */
package pro.apki.govoroon.talks.ui.main

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import pro.apki.govoroon.R

class BubbleView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.widget_bubble_view, this)
    }

    fun setBubbleColor(@ColorInt color: Int) {
        // Only the foreground child is recolored, and it is looked up again on each call rather
        // than cached.
        findViewById<FrameLayout>(R.id.bubbleForegroundView)!!.setBackgroundColor(color)
    }
}
