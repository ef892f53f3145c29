/*
 * Setters change state and invalidate; onDraw reads it. While spinning, each draw requests the
 * next, so stopIndeterminateAnimation only clears the flag and the frame already requested draws
 * the progress arc.
 */
package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills with a transfer's progress (0-100), or turns while the progress is not known. */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Four density-independent pixels, for example 8 px at density 2.
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.GRAY
    }
    private val bounds = RectF()
    private var progress = 0
    private var startAngle = 0f
    private var indeterminate = false

    fun isIndeterminate(): Boolean = indeterminate

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        invalidate()
    }

    /** Stops the turning; the ring stays where it is until a progress is set. */
    fun stopIndeterminateAnimation() {
        indeterminate = false
    }

    fun setProgress(progress: Int) {
        // Out-of-range values clamp: 150 draws as 100, -5 as 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by the stroke width keeps the centred stroke inside the view.
        val inset = paint.strokeWidth
        bounds.set(inset, inset, width - inset, height - inset)
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90f, false, paint)
            // A quarter arc moving 10° per frame wraps at 360, one turn every 36 frames.
            startAngle = (startAngle + 10) % 360
            postInvalidateOnAnimation()
        } else {
            // Sweeps clockwise from the top: 50 gives 180°, 100 a full circle.
            canvas.drawArc(bounds, -90f, progress * 3.6f, false, paint)
        }
    }
}
