/*
 * Holds global fallback images for the ImageView loaders, used only while showDefault is true.
 */
package com.prinolia.jcps.base

import com.prinolia.jcps.R

/**
 * 图片加载 配置类
 */
object ImageLoaderConfig {

    var showDefault: Boolean = false
    var placeholder: Int = R.mipmap.ic_launcher
    var error: Int = R.mipmap.ic_launcher
}
