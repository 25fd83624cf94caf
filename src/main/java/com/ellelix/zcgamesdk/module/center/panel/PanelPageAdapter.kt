/*
 * Pages the user-center function icons for a ViewPager. funcs builds eight CenterFunc entries with
 * 1-based positions and icon and text resources looked up by name; each page inflates a row layout
 * and adds up to pageSize items, with an unread badge on the message item. Clicks go to the
 * ItemActionHandler if one is set. notifyDataChanged, together with POSITION_NONE, makes the pager
 * rebuild every page so the badge count is read again.
 */
package com.ellelix.zcgamesdk.module.center.panel

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.CenterFunc
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

/**
 * 用户中心功能面板的分页适配器
 */
class PanelPageAdapter(private val orientation: Int) : PagerAdapter() {

    private var itemActionHandler: ItemActionHandler<CenterFunc>? = null

    // position 1-8 与 UserCenterFrag.handlePanelItemClick 一一对应，图标和文字同名 zc_panel_*
    private val funcs = listOf("subaccount", "safety", "record", "message", "gift", "coupon", "invite", "contact")
            .mapIndexed { i, name ->
                CenterFunc(i + 1, Util.getIdByName("drawable", "zc_panel_$name"), Util.getIdByName("string", "zc_panel_$name"))
            }

    // 横竖屏都是每页一行4项：zc_page_center_panel 为4等分，zc_fr_center 只有2个指示点
    private val pageSize = 4

    fun setItemActionHandler(h: ItemActionHandler<CenterFunc>) {
        itemActionHandler = h
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    /**
     * Ceiling division: 8 items with 4 per page give (8 + 3) / 4 = 2 pages.
     */
    override fun getCount() = (funcs.size + pageSize - 1) / pageSize

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val page = inflater.inflate(Util.getIdByName("layout", "zc_page_center_panel"), container, false) as LinearLayout
        // Page 1 covers indices 4 until min(8, 8), giving gift, coupon, invite and contact; min
        // keeps a short last page in range.
        for (i in position * pageSize until minOf((position + 1) * pageSize, funcs.size)) {
            val func = funcs[i]
            val item = inflater.inflate(Util.getIdByName("layout", "zc_item_center_panel"), page, false)
            item.findViewById<ImageView>(Util.getIdByName("id", "zc_panel_icon")).setImageResource(func.icon)
            item.findViewById<TextView>(Util.getIdByName("id", "zc_panel_text")).setText(func.str)
            // 消息项 (position 4) 显示未读数角标; MessageAdapter 读完后让 onResume 刷新
            val unread = UserInfo.getInstance().unread_msg
            // With unread 0 the badge is left as the layout inflated it.
            if (func.position == 4 && unread > 0) {
                item.findViewById<TextView>(Util.getIdByName("id", "zc_panel_badge")).apply {
                    text = unread.toString()
                    visibility = View.VISIBLE
                }
            }
            // Passes the 0-based index i, while func.position is 1-based: tapping gift gives
            // position 5 and i 4. With no handler set the click does nothing.
            item.setOnClickListener { itemActionHandler?.onItemClick(func, i) }
            page.addView(item)
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    // 刷新时重建所有页
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
