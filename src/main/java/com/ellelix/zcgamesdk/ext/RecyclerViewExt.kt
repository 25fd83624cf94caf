/*
 * Extension that returns the last visible item position of a RecyclerView, using a lookup chosen
 * by the layout manager's type and falling back to 0.
 */
package com.ellelix.zcgamesdk.ext

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * 获取RecyclerView最后一个可见项位置的扩展方法(定义在Kotlin文件中的顶层非成员函数或者属性可以直接调用，无须像Java一样创建一个所谓的工具类，通过静态方法来调用)
 * @return 最后一个可见项的位置，无法获取时为0
 */
fun RecyclerView.findLastVisiblePosition(): Int {
    var position: Int = 0
    // Only completely visible items count in this branch, and the result is -1 when none is.
    if (layoutManager is LinearLayoutManager) {
        position = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
    }else if(layoutManager is StaggeredGridLayoutManager){
        if(layoutManager.itemCount > 0)
            // With null, an array with one entry per span is allocated; only the first span's last
            // visible position is kept.
            position = (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)[0]
    }
    return position
}
