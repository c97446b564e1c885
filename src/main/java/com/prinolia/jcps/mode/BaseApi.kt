/*
 * Retrofit declarations for three shared rider endpoints: a multipart image upload, a config
 * lookup by name and an article lookup by id. Each returns an RxJava Observable of its response
 * type.
 */
package com.prinolia.jcps.mode

import com.prinolia.jcps.entity.ArticleResponse
import com.prinolia.jcps.entity.ConfigResponse
import com.prinolia.jcps.entity.PhotoResponse
import com.welvivo.network.HttpServiceApi
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Only uploadPicture omits the token header; the other two take the token as their first argument.
 */
interface BaseApi : HttpServiceApi {

    /** 上传图片 */
    @Multipart
    @POST("/rider/common/upload")
    fun uploadPicture(@Part part: MultipartBody.Part): Observable<PhotoResponse>

    /** 获取配置 */
    @GET("/rider/common/config_value")
    fun configValue(
        @Header("token") token: String,
        @Query("name") name: String): Observable<ConfigResponse>

    /** 通用文章 */
    @GET("/rider/common/get_article")
    fun getArticle(
        @Header("token") token: String,
        @Query("id") id: String): Observable<ArticleResponse>
}
