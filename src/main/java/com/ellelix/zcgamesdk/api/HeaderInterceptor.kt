/*
 * Signs and tags each outgoing OkHttp request once the SDK application is available. Parameters
 * from a POST form body or a GET query string go into a TreeMap together with APPID, NONCE and
 * TIMESTAMP. The map is joined in key order as key=value pairs separated by &, the game key is
 * appended, and the string is hashed with MD5. The upper-cased hash is sent as the SIGN header,
 * alongside token, device, network, screen and channel headers.
 */
package com.ellelix.zcgamesdk.api

import android.os.Build

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.util.AppInfo
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import java.util.TreeMap

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

internal object HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // application 尚未初始化时不添加请求头
        val application = try {
            PluginApi.application
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        if (application != null) {

            // The TreeMap fixes the order of the signed string by sorting keys as strings, so
            // uppercase keys come first, e.g. APPID before amount.
            val map = TreeMap<String,String>()
            if (request.method() == "POST") {
                val requestBody = request.body()
                // Only form bodies contribute; any other POST body is signed with the three fixed
                // entries alone.
                if (requestBody is FormBody){
                    for (i in 0 until requestBody.size()){
                        val key:String = requestBody.name(i)
                        val value = requestBody.value(i)
                        // A repeated form key keeps its last value.
                        map[key] = value
                    }
                }
            }else if(request.method() == "GET"){
            ///有参数的get接口，获取url
                val queryParameterNames = request.url().queryParameterNames()
                for (key in queryParameterNames) {
                    val url = request.url()
                    // a repeated name keeps its last value, as a repeated form key does
                    val value = url.queryParameterValues(key).last()
                    map[key] = value
                }
            }
            ///============================header===================================================
            val mUserInfoStore = ConfigUtil.ins(application)
            val network: String = if (Util.isWifiConnect(application)) {
                "wifi_network"
            } else {
                "mobile_network"
            }
            val Model = Build.MODEL
            val MANUFACTURER = Build.MANUFACTURER
            val api = "(Android ${android.os.Build.VERSION.RELEASE})"
            val userAgent = MANUFACTURER + Model + api
            // Height includes the status bar, e.g. width 1080, height 1794 and a 66-pixel bar give
            // "1080x1860".
            val screen = Util.screenWidth().toString() + "x" + (Util.screenHeight() + Util.statusBarHeight())
            val channelName = ChannelUtil.getChannel(application, "")
            val appid = ZCProxy.mGameId
            val nonce = StringRandom.getStringRandom(8)
            val timestamp = Util.getTimeSeconds()
            // These are written after the request parameters, so a parameter with one of these
            // names is replaced by the header value in the signature.
            map["APPID"] = appid
            map["NONCE"] = nonce
            map["TIMESTAMP"] = timestamp

            var full = ""
            for (key in map.keys) {
                full += "&$key=${map[key]}"
            }
            // The three fixed entries are always present, so full is never empty and substring(1)
            // only drops the leading &. For a form with a=1, the hashed text is
            // "APPID=…&NONCE=…&TIMESTAMP=…&a=1" followed by the game key.
            val MD5 = MD5Util.MD5(full.substring(1,full.length) + ZCProxy.mGameKey)!!
            val signKey = MD5.toUpperCase()
            val path = request.url().toString()
            // header() replaces any existing value while addHeader() appends one, so User-Agent
            // ends with a single value after the remove, add and set.
            request = request.newBuilder()

                    .addHeader("Authorization", UserInfo.getToken(mUserInfoStore))
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", userAgent)
                    .header("APPNAME", "zcgamesdk")
                    .header("User-Agent", userAgent)
                    .header("VERSION", AppInfo.getAppVersionName(application))
                    .header("IMEI", Util.getIMEI(application))
                    .header("NETWORK", network)
                    .header("SCREEN", screen)
                    .addHeader("CONNECTION", "close")
                    .header("APPID",appid)
                    .header("TIMESTAMP",timestamp)
                    .header("NONCE",nonce)
                    .header("SIGN",signKey)
                    .header("CHANNEL",channelName)
                    .url(path).build()

        }

        // Without the application, the original request is sent unchanged.
        return chain.proceed(request)
    }

}
