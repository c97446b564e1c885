/*
 * Runs a form with phone, code and password fields. initView starts one Rx stream that turns the
 * three fields' text into the enabled state of tvRetrieveSubmit and adds its subscription to
 * dispose. It also wires the eye checkbox to show or mask the password.
 */
package com.prinolia.jcps.ui.access

import android.annotation.SuppressLint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.jakewharton.rxbinding2.widget.RxTextView
import com.prinolia.jcps.R
import com.prinolia.jcps.base.BaseAbstractFragment
import io.reactivex.Observable
import io.reactivex.functions.Function3
import kotlinx.android.synthetic.main.fragment_access_retrieve.*

class RetrieveFragment : BaseAbstractFragment() {

    companion object {
        fun newInstance() = RetrieveFragment()
    }

    override fun initView() {
        observableRetrieve()
        // When the box is checked the password shows as plain text, and when it is unchecked the
        // password is masked.
        cbRetrieveEye.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etRetrievePwd.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                etRetrievePwd.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
    }

    // Submit is enabled only while all three fields are non-empty
    @SuppressLint("CheckResult")
    private fun observableRetrieve() {
        // Each stream sends the field's current text when subscribed, so combineLatest sets the
        // button at once. A filled phone and code with an empty password give false.
        val phone = RxTextView.textChanges(etRetrievePhone)
        val code = RxTextView.textChanges(etRetrieveCode)
        val password = RxTextView.textChanges(etRetrievePwd)
        dispose
            .add(Observable
            .combineLatest(phone, code, password, Function3<CharSequence, CharSequence, CharSequence, Boolean>
                { t1, t2, t3 ->
                    t1.isNotEmpty() && t2.isNotEmpty() && t3.isNotEmpty()
                })
            .subscribe {
                tvRetrieveSubmit.isEnabled = it
            })
    }

    override fun getLayoutResId() = R.layout.fragment_access_retrieve
}
