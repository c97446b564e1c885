/*
 * Extension functions on ImageView that start Glide loads with a fixed scaling or shape: center
 * crop, fit center, a GIF with center crop, a circle with an optional border, and rounded corners.
 * Each uses the same fallback rule: an explicit placeholder or error resource wins. Otherwise the
 * ImageLoaderConfig defaults apply only while showDefault is true, and with it false nothing is
 * set. Glide.with(this) ties the request to the view's hosting lifecycle, and into(this) replaces
 * any earlier load on the same view.
 */
package com.prinolia.jcps.base

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.prinolia.jcps.base.transform.CropCircleWithBorderTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 图片加载方法  glide
 */

/**
 * 裁剪居中 图片
 */
fun ImageView.loadCropImage(
    src: Any, /*'http://' , drawableID  , Bitmap*/
    placeholder: Int? = null,
    error: Int? = null
) {
    // Each also block passes on the builder it received. Example: loadCropImage(url, placeholder =
    // p) with showDefault true uses p as placeholder and ImageLoaderConfig.error as error; with
    // showDefault false it sets only p.
    Glide.with(this)
        .asDrawable()
        .centerCrop()
        .load(src)
        .also {
            if (placeholder != null) {
                it.placeholder(placeholder)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.placeholder(ImageLoaderConfig.placeholder)
                }
            }
        }
        .also {
            if (error != null) {
                it.error(error)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.error(ImageLoaderConfig.error)
                }
            }
        }
        .into(this)

}


/**
 * 适应居中 不做裁剪 fitCenter 图片
 */
fun ImageView.loadCenterImage(
    src: Any, /*'http://' , drawableID  , Bitmap*/
    placeholder: Int? = null,
    error: Int? = null
) {
    Glide.with(this)
        .asDrawable()
        .fitCenter()
        .load(src)
        .also {
            if (placeholder != null) {
                it.placeholder(placeholder)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.placeholder(ImageLoaderConfig.placeholder)
                }
            }
        }
        .also {
            if (error != null) {
                it.error(error)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.error(ImageLoaderConfig.error)
                }
            }
        }
        .into(this)
}

/**
 * 裁剪居中 GIF 图片
 */
fun ImageView.loadGif(
    src: Any, /*'http://' , drawableID  , Bitmap*/
    placeholder: Int? = null,
    error: Int? = null
) {
    // asGif decodes only animated GIFs, so a source that is not a GIF fails and shows the error
    // image, if one is set.
    Glide.with(this)
        .asGif()
        .centerCrop()
        .load(src)
        .also {
            if (placeholder != null) {
                it.placeholder(placeholder)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.placeholder(ImageLoaderConfig.placeholder)
                }
            }
        }
        .also {
            if (error != null) {
                it.error(error)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.error(ImageLoaderConfig.error)
                }
            }
        }.into(this)
}

/**
 * 圆形 方法
 */
fun ImageView.loadCircleImage(
    src: Any,
    borderSize: Int = 0,
    borderColor: Int = 0,
    placeholder: Int? = null,
    error: Int? = null
) {
    // An explicit transform stops Glide from applying the ImageView's scaleType. The defaults of 0
    // for borderSize and borderColor are passed unchanged to the circle transformation.
    Glide.with(this)
        .asDrawable()
        .load(src)
        .also {
            if (placeholder != null) {
                it.placeholder(placeholder)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.placeholder(ImageLoaderConfig.placeholder)
                }
            }
        }
        .also {
            if (error != null) {
                it.error(error)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.error(ImageLoaderConfig.error)
                }
            }
        }
        .transform(CropCircleWithBorderTransformation(borderSize, borderColor))
        .into(this)
}

/**
 * 圆角 方法  默认全局圆角
 */
fun ImageView.loadRoundImage(
    src: Any,
    radius: Int = 5,
    cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL,
    placeholder: Int? = null,
    error: Int? = null
) {
    // CenterCrop runs before the corner rounding, so corners are cut on the image already cropped
    // to the view. Example: loadRoundImage(url, radius = 10, cornerType = TOP) rounds only the two
    // top corners at 10 pixels, with a margin of 0.
    Glide.with(this)
        .asDrawable()
        .also {
            if (placeholder != null) {
                it.placeholder(placeholder)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.placeholder(ImageLoaderConfig.placeholder)
                }
            }
        }
        .also {
            if (error != null) {
                it.error(error)
            } else {
                if (ImageLoaderConfig.showDefault) {
                    it.error(ImageLoaderConfig.error)
                }
            }
        }
        .transform(
            MultiTransformation(
                CenterCrop(),
                RoundedCornersTransformation(radius, 0, cornerType)
            )
        )
        .load(src)
        .into(this)
}
