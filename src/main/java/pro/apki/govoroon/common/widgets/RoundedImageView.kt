/*
 * Image view that clips its picture to a rounded rectangle and can draw an outline over it. Corner
 * radius and the outline flag come from XML attributes or defaults, and the constructor also fixes
 * 36dp square FrameLayout params, the outline paint and center-crop scaling. Each draw rebuilds
 * the clip path from the current width and height. The public setters change the outline, margin,
 * padding or stroke width and then redraw or relayout through invalidate or layoutParams.
 */
package pro.apki.govoroon.common.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.dpToPx
import androidx.core.content.ContextCompat

class RoundedImageView @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, set, defStyleAttr) {

    /**
     * Defaults to 14dp in pixels; an XML cornerRadius dimension replaces it.
     */
    private var cornerRadius = context.dpToPx(14).toFloat()
    var stroked: Boolean = false
        set(value) {
            field = value
            invalidate()
        }


    /**
     * Reused and reset on each draw, so onDraw allocates only the RectF.
     */
    private var path = Path()
    private val strokePaint = Paint()


    private val fillPaint = Paint()

    init {
        // Attributes are read only for inflated views; a view made in code keeps the 14dp radius
        // and no outline.
        if (set != null) {
            val styles = context.obtainStyledAttributes(set,
                    R.styleable.RoundedImageView)
            cornerRadius = styles
                    .getDimension(R.styleable.RoundedImageView_cornerRadius, cornerRadius)
            stroked = styles.getBoolean(R.styleable.RoundedImageView_stroked, false)
            styles.recycle()
        }
        val size = context.dpToPx(36)
        // A view made in code gets a fixed 36dp square as FrameLayout params, which setRightMargin
        // depends on; an inflated view gets its XML layout params instead.
        layoutParams = FrameLayout.LayoutParams(size, size)
        fillPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.white)
        }
        strokePaint.apply {
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.twilightLight)
            strokeWidth = context.dpToPx(3).toFloat()
        }
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val rect = RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        path.reset()
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        // Clipping before super.onDraw keeps the image inside the rounded shape, and the outline
        // drawn afterwards sits over the image edge.
        canvas.clipPath(path)
        super.onDraw(canvas)
        // The stroke is centred on the clipped edge, so only its inner half shows: the default 3dp
        // width leaves about 1.5dp of visible outline.
        if (stroked) canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * The cast requires FrameLayout.LayoutParams; margin is in dp, so the default 8 becomes 8dp in
     * pixels, and reassigning the params requests a relayout.
     */
    fun setRightMargin(margin: Int = 8) {
        val params = this.layoutParams as FrameLayout.LayoutParams
        params.rightMargin = context.dpToPx(margin)
        this.layoutParams = params
    }

    /**
     * Seen from Java as setImagePadding; the dp value is converted once and applied to all four
     * sides, so 4 gives 4dp on each edge.
     */
    @JvmName("setImagePadding")
    fun setPadding(padding: Int) {
        context.dpToPx(padding).let {
            setPadding(it, it, it, it)
        }
    }

    /**
     * Width is in dp; when stroked is false the new width is only stored until the outline is
     * shown.
     */
    @JvmName("setStrokeWidth")
    fun setPaintStrokeWidth(width: Int) {
        strokePaint.strokeWidth = context.dpToPx(width).toFloat()
        invalidate()
    }
}
