/*
 * Activity helpers for replacing a fragment in a container and coloring the status bar.
 */
package com.ellelix.zcgamesdk.ext

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.WindowManager

/**
 * Uses the fragment's simple class name as both its tag and its back-stack name;
 * commitAllowingStateLoss does not throw when the commit comes after the state is saved.
 */
fun FragmentActivity.replaceFrag(containerId: Int, fragment: Fragment, addToBackStack: Boolean = false) {
    val tran = this.supportFragmentManager.beginTransaction()
    tran.replace(containerId, fragment, fragment.javaClass.simpleName)
    if (addToBackStack)
        tran.addToBackStack(fragment.javaClass.simpleName)
    tran.commitAllowingStateLoss()
}

/**
 * Does nothing below Lollipop; the system-bar-background flag is needed for statusBarColor to take
 * effect.
 */
fun Activity.setStatusBarColor(@ColorRes colorRes: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }
}
