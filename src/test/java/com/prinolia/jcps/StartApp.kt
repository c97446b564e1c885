package com.prinolia.jcps

import android.app.Activity
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the rider server on a free loopback port, and the app's launcher under Robolectric,
 * printing the screen that it shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = TestApp.server
        TestApp.reset()
        val activity: Activity = TestApp.launch().get()
        TestApp.waitUntil { true }
        println("== ${activity.javaClass.name}")
        println("title: ${activity.findViewById<TextView>(R.id.tvAccessTitle)?.text}")
        println("on screen: ${TestApp.texts(activity.window.decorView)}")
        shadowOf(TestApp.app).latestPopupWindow?.takeIf { it.isShowing }?.let {
            println("popup: ${TestApp.texts(it.contentView)}")
        }
        println("The rider server listens on ${server.baseUrl}; an SMS code sent to a rider is printed above as [rider server] SMS to ...")
    }
}
