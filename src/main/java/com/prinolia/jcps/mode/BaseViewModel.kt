/*
 * Base AndroidViewModel that runs the shared BaseManager requests and a bulk permission request,
 * putting each outcome into a LiveData field. Every subscription goes into one CompositeDisposable
 * that onCleared disposes, and dispose() exposes that container so others can add to it. The
 * request methods return nothing, so callers read results from photoLiveData, configValueLiveData,
 * articleValueLiveData or permissionsLiveData.
 */
package com.prinolia.jcps.mode

import android.Manifest
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.prinolia.jcps.entity.ArticleResponse
import com.prinolia.jcps.entity.ConfigResponse
import com.prinolia.jcps.entity.PhotoResponse
import com.welvivo.network.HttpServiceResponse
import com.welvivo.network.ViewModelSubscribe
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel (application: Application) : AndroidViewModel(application) {

    protected val dispose = CompositeDisposable()

    override fun onCleared() {
        // Disposal is skipped when nothing was ever added or the container is already disposed.
        if (dispose.size() > 0 && !dispose.isDisposed) {
            dispose.dispose()
        }
    }

    /** 公开的订阅容器 */
    fun dispose(): CompositeDisposable = dispose

    // ============================================================================================

    private val baseManager: BaseManager = BaseManager()

    /**
     * Repeated calls of the same request write to the same field, so a value does not show which
     * call produced it.
     */
    val photoLiveData = MutableLiveData<HttpServiceResponse<PhotoResponse>>()
    val configValueLiveData = MutableLiveData<HttpServiceResponse<ConfigResponse>>()
    val articleValueLiveData = MutableLiveData<HttpServiceResponse<ArticleResponse>>()

    /** 公共：图片 */
    fun uploadImage(path: String) {
        // Each request hands its LiveData to an anonymous ViewModelSubscribe and stores the
        // returned Disposable so it ends with the ViewModel.
        dispose.add(baseManager.uploadImage(path, object : ViewModelSubscribe<PhotoResponse>(photoLiveData) {}))
    }

    /** 公共：获取配置 */
    fun configValue(name: String) {
        dispose.add(baseManager.configValue(name, object : ViewModelSubscribe<ConfigResponse>(configValueLiveData) {}))
    }

    /** 公共：获取文章 */
    fun getArticle(id: String) {
        dispose.add(baseManager.getArticle(id, object : ViewModelSubscribe<ArticleResponse>(articleValueLiveData) {}))
    }

    // ============================================================================================

    /** 权限申请 */
    val permissionsLiveData = MutableLiveData<Boolean>()

    fun openPermissions (context: FragmentActivity) {
        // RxPermissions emits one Boolean for the whole set, true only when every listed
        // permission is granted.
        val disposable = RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.BLUETOOTH
        ).subscribe {
            // postValue lets the result arrive from any thread.
            permissionsLiveData.postValue(it)
        }
        dispose.add(disposable)
    }

}
