/*
 * Stores the running Application in a static field once onCreate runs and reads the signed-in
 * user's token and info back from shared preferences. INSTANCE must not be read before onCreate,
 * or the lateinit access throws.
 */
package com.prinolia.jcps.app

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.google.gson.JsonSyntaxException
import com.prinolia.jcps.entity.UserInfoEntity

class BaseApplication : Application() {

    companion object {
        lateinit var INSTANCE: Application

        fun userInfo(): UserInfoEntity? {
            return try {
                // Stored user info is JSON; if it is malformed, Gson throws JsonSyntaxException
                // and callers get null.
                GsonUtils.fromJson(SPStaticUtils.getString(AppConstance.BUNDLE_USER_INFO), UserInfoEntity::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

        fun userToken(): String = SPStaticUtils.getString(AppConstance.BUNDLE_USER_TOKEN)

    }

    // Installed before any provider or onCreate, so classes in secondary dex files can be loaded.
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
    }

}
