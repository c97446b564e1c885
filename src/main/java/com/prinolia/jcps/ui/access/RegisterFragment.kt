/*
 * Runs a registration form with phone, code, account and password fields. initView starts one Rx
 * stream that turns the four fields' text into the enabled state of tvRegisterSubmit and adds its
 * subscription to dispose. It also wires the eye checkbox to show or mask the password.
 */
package com.prinolia.jcps.ui.access

import android.annotation.SuppressLint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.jakewharton.rxbinding2.widget.RxTextView
import com.prinolia.jcps.R
import com.prinolia.jcps.base.BaseAbstractFragment
import io.reactivex.Observable
import io.reactivex.functions.Function4
import kotlinx.android.synthetic.main.fragment_access_register.*

class RegisterFragment : BaseAbstractFragment() {

    companion object {
        fun newInstance() = RegisterFragment()
    }

    override fun initView() {
        observableRegister()
        // When the box is checked the password shows as plain text, and when it is unchecked the
        // password is masked.
        cbRegisterEye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etRegisterPwd.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                etRegisterPwd.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
    }

    // Submit is enabled only while all four fields are non-empty
    @SuppressLint("CheckResult")
    private fun observableRegister() {
        // combineLatest waits for a value from every field, and textChanges sends the current text
        // when subscribed, so the button state is set at once. If three fields are filled and the
        // code is empty, the result is false.
        val phone = RxTextView.textChanges(etRegisterPhone)
        val code = RxTextView.textChanges(etRegisterCode)
        val account = RxTextView.textChanges(etRegisterAccount)
        val password = RxTextView.textChanges(etRegisterPwd)
        dispose.add(
             Observable
            .combineLatest(
                 phone, code, account, password,
                 Function4<CharSequence, CharSequence, CharSequence, CharSequence, Boolean>
                 { t1, t2, t3, t4 ->
                     t1.isNotEmpty() && t2.isNotEmpty() && t3.isNotEmpty() && t4.isNotEmpty()
                 })
            .subscribe {
                tvRegisterSubmit.isEnabled = it
            })
    }

    override fun getLayoutResId() = R.layout.fragment_access_register
}
