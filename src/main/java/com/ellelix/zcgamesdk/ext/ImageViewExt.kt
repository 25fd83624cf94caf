/*
 * Loads images into ImageViews with Glide. Each load is first gated by assertActivityNotDestroy,
 * so no request starts for a null context or a destroyed activity. loadImage takes either a String
 * or a Uri, while downloadImage fetches only the file and reports the result through its success
 * or failed callback.
 */
package com.ellelix.zcgamesdk.ext

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * A null or empty url returns without touching the view, which keeps its current image.
 */
fun ImageView.loadImage(url: String?) {
    if (TextUtils.isEmpty(url)) return
    val ctx = context
    if (assertActivityNotDestroy(ctx)) {
        Glide.with(ctx)
                .load(url)
                .listener(object : RequestListener<String, GlideDrawable> {
                    // Returning false lets Glide apply its default failure handling after the
                    // stack trace is printed.
                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                        e?.printStackTrace()
                        return false
                    }

                    // Returning false means Glide sets the drawable on the view itself.
                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        return false
                    }

                })
                .into(this)
    }
}

/**
 * Unlike the String overload, this has no empty check, so a null uri goes straight to Glide.
 */
fun ImageView.loadImage(uri: Uri?) {
    val ctx = context
    if (assertActivityNotDestroy(ctx)) {
        Glide.with(ctx)
                .load(uri)
                .into(this)
    }
}

/**
 * downloadOnly stores the image as a file without displaying it. No callback runs when the context
 * check fails.
 */
fun ImageView.downloadImage(url: String, failed: (() -> Unit), success: ((File) -> Unit)) {
    if (!assertActivityNotDestroy(context)) return
    Glide.with(context)
            .load(url)
            .downloadOnly(object : SimpleTarget<File>() {
                override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>?) {
                    success.invoke(resource)
                }

                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                    e?.printStackTrace()
                    failed.invoke()
                }
            })
}

/**
 * A null context returns false and an Application always passes. Below API 17 isDestroyed is
 * unavailable, so every non-null context passes there; any other non-Activity context passes too.
 */
fun assertActivityNotDestroy(ctx: Context?): Boolean {
    ctx ?: return false
    if (ctx !is Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (ctx is FragmentActivity) {
                if (ctx.isDestroyed) {
                    return false
                }
            } else if (ctx is Activity) {
                if (ctx.isDestroyed) {
                    return false
                }
            }
        }
    }
    return true
}
