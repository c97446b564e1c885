// Replacement for the RxPermissions library (not served here): emits true when Android reports
// every asked permission granted; otherwise it asks Android for them through the activity's result
// registry and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    companion object {
        private val requests = AtomicInteger()
    }

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val launcher = activity.activityResultRegistry.register(
            "RxPermissions#${requests.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            emitter.onNext(result.size == permissions.size && result.values.all { it })
            emitter.onComplete()
        }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(arrayOf(*permissions))
    }
}
