package com.ellelix.zcgamesdk.api

import com.ellelix.zcgamesdk.util.GsonUtils
import com.ellelix.zcgamesdk.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/** The application context, for code without a context of its own (the error toast below). */
val ctx: android.content.Context
    get() = PluginApi.application

/**
 * complete runs on every response, even a cancelled one, but a cancelled failure returns before
 * reaching it.
 */
inline fun <T> Call<T>.asyncCall(crossinline error: (String) -> Unit = {},
                                 crossinline complete: () -> Unit = {},
                                 crossinline success: (T?) -> Unit = {}) {
    this.enqueue(object : Callback<T> {

        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete()
            Logger.e("APICall", "onResponse")

            if (call.isCanceled) {
                return
            }

            // Anything thrown inside success is caught and only printed, so it never reaches
            // error.
            if (response.isSuccessful) {
                try {
                    Logger.e("APICall", "response.body()=" + response.body())
                    success(response.body())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // The error body can be read only once: both branches below use this text.
                val errorMsg = response.errorBody()?.string()
                try {
                    // A missing or unparseable error body falls to the catch, which calls success
                    // when the body text is "[]" and error otherwise.
                    val errorBean = GsonUtils.parserJsonToBean(errorMsg, HttpErrorMsg::class.java)
                    Logger.e("APICall", "errorBean" + errorBean.error)
                    ctx.toast(errorBean.error)
                    error(errorBean.error)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger.e("APICall", "errorMsg=$errorMsg")
                    // An empty JSON array as error body is treated as success
                    if (!errorMsg.isNullOrEmpty() && errorMsg == "[]") {
                        success(response.body())
                    } else {
                        error("网络连接失败，请稍后重试。")
                    }
                }

            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Logger.e("APICall", "onFailure")
            t.printStackTrace()
            if (call.isCanceled) {
                return
            }

            complete()

            // A timeout gets its own message; every other failure gets the generic network
            // message.
            if (t is SocketTimeoutException) {
                error("网络连接超时，请稍后重试。")
            } else {
                error("网络连接失败，请稍后重试。")
            }

        }
    })
}
