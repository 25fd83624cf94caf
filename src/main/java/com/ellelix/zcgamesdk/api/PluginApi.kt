package com.ellelix.zcgamesdk.api

import android.app.Application
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Entry to the server API. The service is built once per base URL and rebuilt when baseUrl
 * changes; callbacks are delivered on the main thread.
 */
object PluginApi {
    lateinit var application: Application

    /**
     * Server base URL (ending with "/"). Null means the string resource "zc_base_url".
     */
    @JvmStatic
    var baseUrl: String? = null

    private var mServiceUrl: String? = null
    private var mService: PluginService? = null

    @JvmStatic
    fun service(): PluginService {
        val url = baseUrl ?: application.getString(
            application.resources.getIdentifier("zc_base_url", "string", application.packageName))
        val current = mService
        if (current != null && url == mServiceUrl) {
            return current
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor)
            .build()
        val mainHandler = Handler(Looper.getMainLooper())
        val service = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { mainHandler.post(it) }
            .build()
            .create(PluginService::class.java)
        mService = service
        mServiceUrl = url
        return service
    }
}
