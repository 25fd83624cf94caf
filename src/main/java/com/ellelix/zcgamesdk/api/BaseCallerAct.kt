package com.ellelix.zcgamesdk.api

import android.support.v4.app.FragmentActivity
import retrofit2.Call

/**
 * Activity that owns its network calls: calls passed to manageCall are cancelled in onDestroy.
 */
open class BaseCallerAct : FragmentActivity() {
    private val callContainer = CallContainer()

    protected fun manageCall(call: Call<*>) {
        callContainer.add(call)
    }

    override fun onDestroy() {
        callContainer.clear()
        super.onDestroy()
    }
}
