/*
 * LinearLayout header whose name and lastSeen views are assigned from outside; setTextSize sets a
 * pixel size on the name only, so name must be set first.
 */
package pro.apki.govoroon.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

class HeaderView(context: Context?, set: AttributeSet?) : LinearLayout(context, set) {

    var name: TextView? = null

    var lastSeen: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setTextSize(size: Float) {
        name!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
