package com.welvivo.network

/**
 * Retrofit服务API接口
 */
interface HttpServiceApi
