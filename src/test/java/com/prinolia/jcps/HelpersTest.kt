/*
 * Robolectric tests of shared base code: the activity list in ActivityCollector, RxBus type
 * filtering, the base fragment's load hooks and empty view, and the image loader's fallback
 * drawables. The circle-crop transformation is tested too. Each test runs after TestApp.reset()
 * and checks results directly, waiting only for Glide requests to finish.
 */
package com.prinolia.jcps

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.prinolia.jcps.TestApp.app
import com.prinolia.jcps.TestApp.waitUntil
import com.prinolia.jcps.base.ActivityCollector
import com.prinolia.jcps.base.BaseAbstractFragment
import com.prinolia.jcps.base.ImageLoaderConfig
import com.prinolia.jcps.base.ViewModeActivity
import com.prinolia.jcps.base.loadCropImage
import com.prinolia.jcps.base.transform.CropCircleWithBorderTransformation
import com.prinolia.jcps.ui.main.ConfigActivity
import com.prinolia.jcps.ui.mine.UserInfoActivity
import com.welvivo.network.bus.RxBus
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Before
    fun setUp() {
        TestApp.reset()
    }

    @Test
    fun activityCollectorFollowsTheBaseActivityAndFinishesByInstanceClassOrAll() {
        val config = Robolectric.buildActivity(ConfigActivity::class.java).setup()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        // Activities join the list in creation order and leave it when destroyed.
        assertEquals(listOf(config.get(), info.get()), ActivityCollector.activities)
        config.destroy()
        assertEquals(listOf(info.get()), ActivityCollector.activities)

        // Passing ViewModeActivity finishes nothing. Passing UserInfoActivity's own class finishes
        // it and empties the list.
        ActivityCollector.finishActivity(ViewModeActivity::class.java)
        assertFalse(info.get().isFinishing)
        ActivityCollector.finishActivity(UserInfoActivity::class.java)
        assertTrue(info.get().isFinishing)
        assertTrue(ActivityCollector.activities.isEmpty())

        val first = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        // Finishing by instance removes only that instance, even when another of the same class is
        // open.
        ActivityCollector.finishActivity(first)
        assertEquals(listOf(second), ActivityCollector.activities)
        ActivityCollector.finishAll()
        assertTrue(first.isFinishing && second.isFinishing)
    }

    @Test
    fun rxBusDeliversOnlyItsTypeAndOnlyLaterPosts() {
        // The post made before subscribing isn't delivered, and the Int post is filtered out by
        // type, leaving only the later string.
        RxBus.post("before")
        val strings = mutableListOf<String>()
        val subscription = RxBus.toObservable(String::class.java).subscribe { strings.add(it) }
        RxBus.post(1)
        RxBus.post("after")
        subscription.dispose()
        assertEquals(listOf("after"), strings)
    }

    /**
     * Records, in order, which of the two load hooks run.
     */
    class CountingFragment : BaseAbstractFragment() {
        val calls = mutableListOf<String>()
        override fun getLayoutResId() = R.layout.view_empty_null
        override fun initData() { calls.add("initData") }
        override fun onRefreshLoad() { calls.add("onRefreshLoad") }
    }

    @Test
    fun baseViewsAndTheFragmentsFirstAndLaterResumes() {
        val activity = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        assertTrue(activity.createLoadingView().let { it is FrameLayout && it.getChildAt(0) is ProgressBar })

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = CountingFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The first resume calls only initData. The pause and resume after it add onRefreshLoad
        // but not a second initData.
        host.pause().resume()
        assertEquals(listOf("initData", "onRefreshLoad"), fragment.calls)
        // With no argument, the empty view shows the default message; a message passed in replaces
        // it.
        assertEquals("暂无数据", fragment.createEmptyNullView().findViewById<TextView>(R.id.tvNullMessage).text)
        assertEquals("没有订单", fragment.createEmptyNullView("没有订单").findViewById<TextView>(R.id.tvNullMessage).text)
    }

    @Test
    fun imageLoadersUseTheDefaultsOnlyWhenAskedAndGivenNone() {
        val activity = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        val missing = File(app.cacheDir, "missing.png")
        // Adds a 100x100 ImageView, runs the load on it, and waits until Glide's request for that
        // view stops running, so the drawable is final when read.
        fun loaded(load: ImageView.() -> Unit): ImageView {
            val view = ImageView(activity)
            activity.findViewById<FrameLayout>(android.R.id.content).addView(view, 100, 100)
            view.load()
            val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
            waitUntil { !request.isRunning }
            return view
        }
        fun ImageView.shown() = drawable?.let { shadowOf(it).createdFromResId }
        // With showDefault off, a failed load leaves no drawable. With it on, the launcher icon is
        // the fallback unless an error drawable is given. The finally block turns the global flag
        // off again for later tests.
        ImageLoaderConfig.showDefault = false
        assertNull(loaded { loadCropImage(missing) }.drawable)
        ImageLoaderConfig.showDefault = true
        try {
            assertEquals(R.mipmap.ic_launcher, loaded { loadCropImage(missing) }.shown())
            assertEquals(R.mipmap.ic_app_top, loaded { loadCropImage(missing, error = R.mipmap.ic_app_top) }.shown())
        } finally {
            ImageLoaderConfig.showDefault = false
        }
    }

    @Test
    fun circleBorderCropsToACircle() {
        val pool = Glide.get(app).bitmapPool
        val source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        // A 100x80 source comes back as an 80x80 bitmap, so the side is the smaller of the two
        // dimensions.
        val cropped = CropCircleWithBorderTransformation(10, -1).transform(app, com.bumptech.glide.load.resource.bitmap.BitmapResource(source, pool), 100, 80).get()
        assertEquals(80, cropped.width)
        assertEquals(80, cropped.height)
    }
}
