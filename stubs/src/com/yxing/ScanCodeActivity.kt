// Stand-in for the yxing QR scanner library (not served here): there is no camera, so the code
// that the scanner would read is typed in; confirming returns it under "code".
package com.yxing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class ScanCodeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = EditText(this).apply { hint = "扫码内容" }
        val confirm = Button(this).apply {
            text = "确定"
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra(ScanCodeConfig.CODE_KEY, code.text.toString()))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(code)
            addView(confirm)
        })
    }
}
