package com.prinolia.jcps.base.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * An [com.bumptech.glide.load.Transformation] that crops the image to a circle
 * and draws a border of the given size and color on top of it.
 */
class CropCircleWithBorderTransformation(
    val borderSize: Int = 0,
    val borderColor: Int = 0
) : BitmapTransformation() {

    private val id = "com.prinolia.jcps.base.transform.CropCircleWithBorderTransformation.2"

    override fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        setCanvasBitmapDensity(toTransform, bitmap)

        val paint = Paint()
        paint.color = borderColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderSize.toFloat()
        paint.isAntiAlias = true

        val canvas = Canvas(bitmap)
        // The crop is a square of the smaller side. The stroke straddles the path, so half the
        // border is subtracted to keep it inside. With 100x80 output and border 10, the radius is
        // 80 / 2 - 5 = 35.
        canvas.drawCircle(
            bitmap.width / 2.0f,
            bitmap.height / 2.0f,
            outWidth
                .coerceAtMost(outHeight) / 2.0f - borderSize / 2.0f,
            paint
        )

        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Size and color are part of the key so differing borders never share a cached result.
        // Change id whenever the drawing changes.
        messageDigest.update("$id$borderSize$borderColor".toByteArray(Key.CHARSET))
    }

    /**
     * Must agree with hashCode; both compare only borderSize and borderColor, which Glide relies
     * on for cache keys.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CropCircleWithBorderTransformation) {
            return other.borderSize == borderSize && other.borderColor == borderColor
        }
        return false
    }

    override fun hashCode(): Int {
        return id.hashCode() + 100 * borderSize + borderColor + 10
    }
}
