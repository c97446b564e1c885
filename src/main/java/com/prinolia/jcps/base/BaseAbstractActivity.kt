/*
 * Base activity that runs a fixed startup sequence from onCreate: it sets the layout from
 * getLayoutResId, registers with ActivityCollector and styles the status bar from stateBar. It
 * then calls the hooks doBeforeInit, initView(savedInstanceState), initView() and initData, in
 * that order. Subclasses override only the hooks they need, since every hook defaults to doing
 * nothing. On destroy it unregisters from the collector and disposes dispose, so any subscription
 * added there ends with the activity.
 */
package com.prinolia.jcps.base

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.prinolia.jcps.R

import io.reactivex.disposables.CompositeDisposable

/**
 * Activity 的抽象父类
 */
abstract class BaseAbstractActivity : AppCompatActivity() {

    /**
     * After onDestroy disposes this container, anything added to it is disposed at once instead of
     * being kept.
     */
    val dispose = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 加载布局
        setContentView(getLayoutResId())
        // 加入Activity管理栈
        ActivityCollector.addActivity(this)
        //初始化状态栏的样式
        initStatusBar()
        //初始化操作
        doBeforeInit()
        //加载数据
        initView(savedInstanceState)
        //初始化控件
        initView()
        //加载数据
        initData()
    }

    /**
     * 初始化状态栏的色值及样式
     * */
    open fun stateBar(): StatusBar {
        return StatusBar()
    }

    /**
     * color is a color resource id, resolved through ColorUtils.getColor; when view is set, it
     * gets a top margin equal to the status bar height so content sits below the bar.
     */
    data class StatusBar(
        var isLightMode: Boolean = true /*true(状态栏字体颜色深色)/false(状态栏字体颜色浅色)*/,
        var color: Int = R.color.transparent, /*color色值*/
        var view: View? = null /*添加占位view*/
    )

    override fun onStop() {
        super.onStop()
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // activity从管理栈中去除
        ActivityCollector.removeActivity(this)
        // 取消订阅
        dispose.dispose()
    }

    private fun initStatusBar() {
        // stateBar() is called three times here, so an override that builds a new StatusBar on
        // each call must return the same values every time.
        BarUtils.setStatusBarLightMode(this, stateBar().isLightMode)
        // 设置状态栏的颜色
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(stateBar().color))
        val view = stateBar().view
        if (view != null) {
            // 设置状态栏高度内边距
            BarUtils.addMarginTopEqualStatusBarHeight(view)
        }
    }

    /**
     * activity 加载的layout 资源文件
     */
    abstract fun getLayoutResId(): Int

    /**
     * 优先与initView 方法执行的方法
     */
    open fun doBeforeInit() {

    }

    /**
     * 控件初始化前加载的数据
     * @param savedInstanceState 默认包含原activity 的数据
     */
    open fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * 初始化控件方法
     */
    open fun initView() {

    }

    /**
     * 初始化数据
     */
    open fun initData() {

    }

    /**
     * 提示 快捷方法
     */
    fun toast(message: String) {
        ToastUtils.showShort(message)
    }


    /**
     * 创建加载状态view
     */
    fun createLoadingView(): View {
        return layoutInflater.inflate(R.layout.view_empty_load, null)
    }

}
