/*
 * Shows a web page inside the SDK's center screen, loading the URL given to newInstance with a set
 * of signed request headers. addHeader rebuilds those headers whenever a page on the same host as
 * the starting URL is opened, so each such load gets a fresh nonce, timestamp and signature. The
 * WebViewClient sends every navigation through otherShouldOverrideUrlLoading, which loads http
 * links in the WebView and hands other schemes to an external activity. The WebView is looked up
 * in onViewCreated and destroyed in onDestroyView, so calls into it belong between those two.
 */
package com.ellelix.zcgamesdk.module.center

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ellelix.zcgamesdk.ZCProxy
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.AppInfo
import com.ellelix.zcgamesdk.util.ChannelUtil
import com.ellelix.zcgamesdk.util.ConfigUtil
import com.ellelix.zcgamesdk.util.MD5Util
import com.ellelix.zcgamesdk.util.StringRandom
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

import java.util.TreeMap

/**
 * description Webview
 */
class WebviewFrag : BaseCenterFrag() {

    /**
     * Starting page, read from the arguments in onCreate. It stays empty if no URL was passed, and
     * then isSameHost always returns false.
     */
    private var url = ""
    private  lateinit var zc_webview :WebView
    /**
     * Header map shared by every signed load. The TreeMap keeps keys sorted, which fixes the order
     * in which addHeader joins them into the signature.
     */
    val map = TreeMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString(KEY_URL) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_webview"), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("消息内容")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         zc_webview = view.findViewById(Util.getIdByName("id","zc_webview"))
        // Clearing first means only the three signing keys are present when addHeader builds the
        // signature.
        map.clear()
        addHeader()

        val settings = zc_webview.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        zc_webview.isHorizontalScrollBarEnabled = false//水平不显示小方块

        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.useWideViewPort = true
        settings.setAppCacheEnabled(true)
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Downloads are handed to an external app as ACTION_VIEW. If no app can take the link, the
        // exception is printed and nothing else happens.
        zc_webview.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
        }
        // The headers in map are sent only with this request. Later same-host loads rebuild them
        // in otherShouldOverrideUrlLoading.
        zc_webview.loadUrl(url,map)
        zc_webview.webViewClient = mWebViewClient
        zc_webview.webChromeClient = mChromeClient
        /**设置长按事件 不让长按出现一些操作 */
        zc_webview.setOnLongClickListener { true }
    }

    /**H5回调 链接 */
    fun otherShouldOverrideUrlLoading(url: String?) {
        // A null url throws here, before any load is attempted.
        if (url == null) throw NullPointerException()
        if (url.startsWith("http") || url.startsWith("https")) {
            // Links on another host are loaded without the headers, so the token and signature are
            // sent only to the starting host.
            if (isSameHost(url)) {
                map.clear()
                addHeader()
                zc_webview.loadUrl(url,map)
            } else {
                zc_webview.loadUrl(url)
            }
        } else {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Schemes that no installed app handles are silently ignored.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isSameHost(target: String): Boolean {
        val baseHost = Uri.parse(url).host ?: return false
        // Hosts are compared ignoring case. A target without a host never matches.
        return baseHost.equals(Uri.parse(target).host, ignoreCase = true)
    }

    var mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            otherShouldOverrideUrlLoading(url)
            // Returning true stops the WebView from loading the link itself, so the load made
            // above is the only one.
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }
    }

    var mChromeClient: WebChromeClient = object : WebChromeClient() {}

    fun addHeader(){
        val configUtil: ConfigUtil = ConfigUtil.ins(PluginApi.application)
        val network = (if (Util.isWifiConnect(PluginApi.application)) "wifi_network" else "mobile_network")
        val model: String = android.os.Build.MODEL // 手机型号
        val manufacturer: String = android.os.Build.MANUFACTURER // 手机品牌
        val version = "(Android " + Build.VERSION.RELEASE + ")" // 手机系统版本号
        // Height adds the status bar, e.g. width 1080 and height 1794 plus a 126 bar gives
        // "1080x1920".
        val screen = Util.screenWidth().toString() + "x" + (Util.screenHeight() + Util.statusBarHeight())
        val channel = ChannelUtil.getChannel(PluginApi.application, "")
        val appid = ZCProxy.mGameId
        val nonce = StringRandom.getStringRandom(8)
        val timestamp = Util.getTimeSeconds()
        /** 赋值  START */
        map["APPID"] = appid!!
        map["NONCE"] = nonce!!
        map["TIMESTAMP"] = timestamp!!
        var signature = ""

        // Sorted order gives e.g. "&APPID=7&NONCE=ab12cd34&TIMESTAMP=100".
        map.keys.forEach {
            signature += "&$it=${map[it]}"
        }

        // substring(1) drops the leading '&', and the game key is appended. The MD5 of that
        // string, upper-cased, becomes SIGNATURE.
        signature = "${signature.substring(1, signature.length)}${ZCProxy.mGameKey}"

        val MD5 = MD5Util.MD5(signature!!).toUpperCase()
        Log.e("test", MD5)

        // The parts are joined with no separators, e.g. "M" + "X1" + "(Android 9)" gives
        // "MX1(Android 9)".
        map["User-Agent"] = manufacturer+ model + version
        map["AUTHORIZATION"] = UserInfo.getToken(configUtil)
        map["APPNAME"] = "zcgamesdk"
        map["VERSION"] = AppInfo.getAppVersionName(PluginApi.application)
        map["IMEI"] = Util.getIMEI(PluginApi.application)
        map["NETWORK"] = network
        map["SCREEN"] = screen
        map["CONNECTION"] = "close"
        // These keys already hold the same values, so rewriting them leaves the map unchanged.
        map["APPID"] = appid
        map["TIMESTAMP"] = timestamp
        map["NONCE"] = nonce
        map["SIGNATURE"] = MD5
        map["CHANNEL"] = channel
    }
    companion object {
        private const val KEY_URL = "url"

        /**
         * The url is stored under KEY_URL, and onCreate reads it back from there.
         */
        fun newInstance(url: String): WebviewFrag {
            val fragment = WebviewFrag()
            val args = Bundle()
            args.putString(KEY_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the base class tears down the view. After this point
        // zc_webview must not be used.
        zc_webview.destroy()
        super.onDestroyView()

    }
}
