package com.zoho.livechat.android.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

/** Colours of the chat's theme, and the plain shapes its views are drawn with. */
object ThemeUtil {
    /** The colour the context's theme gives the attribute (black without a context). */
    @JvmStatic
    fun getAttrColor(context: Context?, attr: Int): Int {
        val value = TypedValue()
        // Black also when the theme does not define the attribute.
        if (context == null || !context.theme.resolveAttribute(attr, value, true)) return Color.BLACK
        // An attribute that points to a colour resource is read from that resource; otherwise the
        // data holds the colour itself.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /** The colour of links: the theme's accent. */
    @JvmStatic
    fun getLinkColor(context: Context?): Int = getAttrColor(context, androidx.appcompat.R.attr.colorAccent)

    /** A shape ([GradientDrawable.RECTANGLE], [GradientDrawable.OVAL], ...) filled with the colour. */
    @JvmStatic
    fun createShapeDrawable(shape: Int, color: Int): Drawable = GradientDrawable().apply {
        this.shape = shape
        setColor(color)
    }

    /**
     * The shape's fill, with corners of radius px (GradientDrawable draws corners only on a
     * RECTANGLE) and a stroke of strokeWidth px in strokeColor. The cast always holds, since
     * createShapeDrawable builds a GradientDrawable.
     */
    @JvmStatic
    fun createRoundedDrawable(shape: Int, color: Int, radius: Int, strokeWidth: Int, strokeColor: Int): Drawable =
        (createShapeDrawable(shape, color) as GradientDrawable).apply {
            cornerRadius = radius.toFloat()
            setStroke(strokeWidth, strokeColor)
        }
}
