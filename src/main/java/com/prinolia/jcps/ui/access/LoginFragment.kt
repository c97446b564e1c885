/*
 * Runs a login screen with two forms, phone plus password and phone plus code, and shows only one
 * of them at a time. initView wires the links that switch forms, the checkbox that shows the
 * password, and two Rx streams. Each stream turns its own form's text into the enabled state of
 * tvLoginSubmit and is added to dispose. onResume unchecks the box, so the password is masked
 * again when the screen returns.
 */
package com.prinolia.jcps.ui.access

import android.annotation.SuppressLint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.jakewharton.rxbinding2.widget.RxTextView
import com.prinolia.jcps.R
import com.prinolia.jcps.base.BaseAbstractFragment
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.fragment_access_login.*

class LoginFragment : BaseAbstractFragment() {

    companion object {
        fun newInstance() = LoginFragment()
    }

    override fun initView() {
        // Leaving the password form clears its fields and unchecks the eye box, so the form is
        // blank and masked when the user comes back.
        tvLoginPwdCode.setOnClickListener {
            clLoginPwd.visibility = View.GONE
            clLoginCode.visibility = View.VISIBLE
            etLoginPwdPhone.text.clear()
            etLoginPwdPassword.text.clear()
            cbLoginPwdEye.isChecked = false
        }
        // Leaving the code form clears its phone and code fields.
        tvLoginCodePwd.setOnClickListener {
            clLoginCode.visibility = View.GONE
            clLoginPwd.visibility = View.VISIBLE
            etLoginCodePhone.text.clear()
            etLoginCodeCode.text.clear()
        }
        // When the box is checked the password shows as plain text, and when it is unchecked the
        // password is masked.
        cbLoginPwdEye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etLoginPwdPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                etLoginPwdPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        observableLoginPwd()
        observableLoginCode()
    }

    override fun onResume() {
        super.onResume()
        // Unchecking fires the listener above, which sets the password masking back.
        cbLoginPwdEye.isChecked = false
    }

    // Submit is enabled only while both fields are non-empty
    @SuppressLint("CheckResult")
    private fun observableLoginPwd(){
        // textChanges emits the current text when subscribed, so combineLatest sends a value at
        // once. An empty phone with the password "abc" gives false.
        val phone = RxTextView.textChanges(etLoginPwdPhone)
        val password = RxTextView.textChanges(etLoginPwdPassword)
        dispose.add(
            Observable
            .combineLatest(phone, password, BiFunction<CharSequence,CharSequence, Boolean>{ t1: CharSequence, t2: CharSequence ->
                t1.isNotEmpty() && t2.isNotEmpty()
            })
            .subscribe{
                tvLoginSubmit.isEnabled = it
            }
        )
    }

    private fun observableLoginCode(){
        val phone = RxTextView.textChanges(etLoginCodePhone)
        val code = RxTextView.textChanges(etLoginCodeCode)
        dispose.add(
            Observable
            .combineLatest(phone, code, BiFunction<CharSequence,CharSequence, Boolean>{ t1: CharSequence, t2: CharSequence ->
                t1.isNotEmpty() && t2.isNotEmpty()
            })
            .subscribe{
                tvLoginSubmit.isEnabled = it
            })
    }

    override fun getLayoutResId() = R.layout.fragment_access_login
}
