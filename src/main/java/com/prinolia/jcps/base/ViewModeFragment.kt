/*
 * Base fragment that sets viewModel from the abstract factory during doBeforeInit and then runs
 * initViewMode. It also overrides initView with an empty body.
 */
package com.prinolia.jcps.base

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.mode.BaseViewModel

abstract class ViewModeFragment<ViewModel : BaseViewModel> : BaseAbstractFragment() {

    lateinit var viewModel: ViewModel
    abstract fun viewModel(): ViewModel

    override fun doBeforeInit() {
        super.doBeforeInit()
        viewModel = viewModel()
        initViewMode()
    }

    override fun initView() {
    }

    /**
     * owner defaults to this fragment. Passing another ViewModelStoreOwner, such as the host
     * activity, returns the instance stored by that owner instead.
     */
    inline fun <reified VM : BaseViewModel> createViewModel(
        owner: ViewModelStoreOwner = this
    ): VM {
        return ViewModelProvider(
            owner,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE),
        )[VM::class.java]
    }

    open fun initViewMode(){}

}
