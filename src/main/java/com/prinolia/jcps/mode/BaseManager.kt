/*
 * Turns BaseApi calls into listener-based requests that each return a Disposable. Config and
 * article calls read the token from BaseApplication on every call, and uploads compress the local
 * file with Luban first. Every built Observable goes to the inherited subscribe with an
 * HttpServiceSubscribe wrapping the listener.
 */
package com.prinolia.jcps.mode

import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.entity.ArticleResponse
import com.prinolia.jcps.entity.ConfigResponse
import com.prinolia.jcps.entity.PhotoResponse
import com.welvivo.network.HttpServiceManager
import com.welvivo.network.HttpServiceSubscribe
import com.welvivo.network.SubscribeListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import top.zibin.luban.Luban

open class BaseManager : HttpServiceManager<BaseApi>(BaseApi::class.java) {

    /**
     * 上传图片
     *
     * @param path     图片路径
     * @param listener 回调
     */
    fun uploadImage(path: String, listener: SubscribeListener<PhotoResponse>): Disposable {
        // Compression sits inside map, so the file work runs only when the chain is subscribed,
        // not when uploadImage is called.
        val observable =
                Observable
                        .just(path)
                        .map { Luban.with(BaseApplication.INSTANCE).ignoreBy(500).load(path).get() }
                        .map {
                            // An empty compression result ends the chain with an error, so no
                            // upload request is sent.
                            if (it.isEmpty()) throw NullPointerException("压缩图片失败")
                            it[0]
                        }
                        .flatMap {
                            val part = MultipartBody.Part.createFormData("file", path, it.asRequestBody("image/*".toMediaType()))
                            apiService.uploadPicture(part)
                        }
        return subscribe(observable, HttpServiceSubscribe(listener))
    }

    /**
     * 获取配置
     *
     * @param name     参数名称
     * @param listener 回调
     */
    fun configValue(name: String, listener: SubscribeListener<ConfigResponse>): Disposable {
        val observable = apiService.configValue(BaseApplication.userToken(), name)
        return subscribe(observable, HttpServiceSubscribe(listener))
    }

    /**
     * 通用文章
     *
     * @param id     编号
     * @param listener 回调
     */
    fun getArticle(id: String, listener: SubscribeListener<ArticleResponse>): Disposable {
        val observable = apiService.getArticle(BaseApplication.userToken(), id)
        return subscribe(observable, HttpServiceSubscribe(listener))
    }

}
