/*
 * Base activity that stores the result of the abstract viewModel() factory during doBeforeInit,
 * after the superclass step, and then runs the initViewMode hook.
 */
package com.prinolia.jcps.base

import androidx.lifecycle.ViewModelProvider
import com.prinolia.jcps.app.BaseApplication
import com.prinolia.jcps.mode.BaseViewModel

abstract class ViewModeActivity<ViewModel : BaseViewModel> : BaseAbstractActivity() {

    lateinit var viewModel: ViewModel
    abstract fun viewModel(): ViewModel

    override fun doBeforeInit() {
        super.doBeforeInit()
        viewModel = viewModel()
        initViewMode()
    }

    /**
     * The reified VM is looked up in this activity's ViewModelStore, which holds one instance per
     * class.
     */
    inline fun <reified VM : BaseViewModel> createViewModel(): VM {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE),
        )[VM::class.java]
    }

    open fun initViewMode(){}

}
