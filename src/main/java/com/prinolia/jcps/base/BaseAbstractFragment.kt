/*
 * Base fragment that inflates getLayoutResId, consumes touches on its root view, optionally styles
 * a status-bar placeholder, and then calls doBeforeInit and initView once the view exists. Data
 * loading is tied to onResume: the first resume calls initData and each later resume calls
 * onRefreshLoad. Subscriptions in dispose are cleared when the view is destroyed, but the
 * container stays usable if the view is created again.
 */
package com.prinolia.jcps.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.prinolia.jcps.R

import io.reactivex.disposables.CompositeDisposable

/**
 * Fragment 的抽象父类
 */
abstract class BaseAbstractFragment : Fragment(), View.OnTouchListener {

    /**
     * Set on the first onResume and never reset, so initData runs once per fragment instance even
     * when its view is recreated; after that, every resume goes to onRefreshLoad.
     */
    private var isFirstLoad = false

    private var rootView: View? = null

    val dispose = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView ?: inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setOnTouchListener(this)
        //初始化状态栏的样式：仅在fragment给出占位view时，其余保留activity的设置
        if (stateBar() != null) initStatusBar()
        //在控件初始化前执行的方法
        doBeforeInit()
        //初始化控件
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            initData() //第一加载执行初始化数据
            this.isFirstLoad = true
        } else {
            onRefreshLoad()  //当屏幕可见时候加载的数据
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes current subscriptions but, unlike dispose, still accepts new ones, which
        // a recreated view needs.
        dispose.clear()
    }

    /**
     * 初始化状态栏的色值及样式
     * */
    open fun stateBar(): View? {
        return null
    }

    private fun initStatusBar() {
        BarUtils.setStatusBarLightMode(requireActivity(), true)
        BarUtils.setStatusBarColor(requireActivity(), 0)
        val topView = stateBar()
        if (topView != null) {
            //设置状态栏高度内边距
            BarUtils.addMarginTopEqualStatusBarHeight(topView)
        }
    }

    /**
     * fragment 加载的layout 资源文件
     */
    abstract fun getLayoutResId(): Int

    /**
     * 优先与initView 方法执行的方法
     */
    open fun doBeforeInit() {

    }

    /**
     * 控件初始化方法
     */
    open fun initView() {

    }

    /**
     * 界面数据初始化
     */
    open fun initData() {

    }

    /**
     * 界面再次可见时刷新数据
     */
    open fun onRefreshLoad() {

    }

    /**
     * 提示 快捷方法
     */
    fun toast(message: String) {
        ToastUtils.showShort(message)
    }

    /**
     * fragment 触摸事件监听
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true consumes every touch on the root view, so taps do not pass through to
        // views lying beneath this fragment.
        return true
    }

    /**
     * 创建加载状态view
     */
    fun createLoadingView(): View {
        return layoutInflater.inflate(R.layout.view_empty_load, null)
    }

    /**
     * 无数据 空提示view
     */
    fun createEmptyNullView(message: String? = null): View {
        val view = layoutInflater.inflate(R.layout.view_empty_null, null)
        // With null, the layout's own default text is kept.
        if (message != null) {
            val tvNullMessage = view.findViewById<TextView>(R.id.tvNullMessage)
            tvNullMessage.text = message
        }
        return view
    }
}
