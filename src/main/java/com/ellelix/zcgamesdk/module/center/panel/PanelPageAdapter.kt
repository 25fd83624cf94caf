package com.ellelix.zcgamesdk.module.center.panel

import android.support.v4.view.PagerAdapter
import android.view.View
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.CenterFunc

/**
 * 用户中心功能面板的分页适配器
 */
class PanelPageAdapter(private val orientation: Int) : PagerAdapter() {

    private var itemActionHandler: ItemActionHandler<CenterFunc>? = null

    fun setItemActionHandler(h: ItemActionHandler<CenterFunc>) {
        itemActionHandler = h
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun getCount() = 0

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
