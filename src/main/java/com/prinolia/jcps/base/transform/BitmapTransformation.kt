/*
 * Adapts Glide's Transformation to a simpler hook for subclasses. The public transform takes the
 * bitmap out of its Resource and turns SIZE_ORIGINAL into that bitmap's own width or height. It
 * then hands the bitmap, Glide's shared bitmap pool and the application context to the protected
 * transform. The result is wrapped in a new pooled resource unless the subclass returned the same
 * bitmap, in which case the incoming resource goes back unchanged.
 */
package com.prinolia.jcps.base.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.request.target.Target

/**
 * 位图变换的基类：从 Glide 的资源中取出位图，交给 [transform] 处理后再包装返回
 */
abstract class BitmapTransformation : Transformation<Bitmap> {

    override fun transform(
        context: Context,
        resource: Resource<Bitmap>,
        outWidth: Int,
        outHeight: Int
    ): Resource<Bitmap> {
        val pool = Glide.get(context).bitmapPool
        val toTransform = resource.get()
        // Example: for a 100x80 source requested at SIZE_ORIGINAL on both axes, the subclass
        // receives 100 and 80.
        val targetWidth = if (outWidth == Target.SIZE_ORIGINAL) toTransform.width else outWidth
        val targetHeight = if (outHeight == Target.SIZE_ORIGINAL) toTransform.height else outHeight
        val transformed = transform(context.applicationContext, pool, toTransform, targetWidth, targetHeight)
        return if (toTransform == transformed) resource else BitmapResource.obtain(transformed, pool)!!
    }

    protected abstract fun transform(
        context: Context,
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap

    /**
     * 画布位图沿用原图的像素密度
     */
    fun setCanvasBitmapDensity(toTransform: Bitmap, canvasBitmap: Bitmap) {
        canvasBitmap.density = toTransform.density
    }
}
