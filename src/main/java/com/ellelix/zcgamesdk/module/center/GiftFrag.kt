/*
 * Shows the user's gift packs as a paged list of groups. Each response body is parsed into group
 * objects, each group is expanded into a title row followed by its gifts, and the rows go to
 * GiftAdapter: the first page creates it and wires load-more to fetchGifts(false), later pages are
 * appended. mPage counts pages received and sets the offset; first loads and onDestroyView reset
 * it. Unlike the coupon and message lists, the end-of-list check runs after both first and later
 * loads.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.GiftAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.model.GiftBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout
import org.json.JSONArray

/**
 * 我的礼包：每页LIMIT个礼包，按分组显示，每组一个标题行，后面是它的礼包
 */
class GiftFrag : BaseCenterFrag() {
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var giftAdapter: GiftAdapter
    // 已加载的页数，下一页的offset为 mPage * Constant.LIMIT
    private var mPage: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        multiStateLayout.setOnReloadClickListener(View.OnClickListener { fetchGifts(true) })
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("我的礼包")
        fetchGifts(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    private fun fetchGifts(firstLoad: Boolean) {
        if (firstLoad) {
            mPage = 0
        }
        val call = PluginApi.service().getGifts(mPage * Constant.LIMIT)
        manageCall(call)
        // The raw body text is parsed here; a null body becomes a null list, which
        // handleLoadSuccess treats as empty on a first load and as the end on a later one.
        call.asyncCall({ handleLoadFail(firstLoad) }) { body ->
            handleLoadSuccess(firstLoad, if (body == null) null else parseGroups(body.string()))
        }
    }

    /**
     * [{"name", "gifts": [...]}] -> 标题行(isTitle 1)，礼包在它的gifts里
     */
    private fun parseGroups(json: String): List<GiftBean> {
        val groups = ArrayList<GiftBean>()
        // JSONArray and the getString and getJSONArray calls throw JSONException on malformed text
        // or a missing name or gifts key; parseGroups does not catch it.
        val array = JSONArray(json)
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val group = GiftBean()
            group.isTitle = 1
            group.name = obj.getString("name")
            val gifts = obj.getJSONArray("gifts")
            for (j in 0 until gifts.length()) {
                val gift = GiftBean()
                // Gift fields are filled by GiftBean.setJson; title objects get only isTitle and
                // name.
                gift.setJson(gifts.getJSONObject(j))
                group.gifts.add(gift)
            }
            groups.add(group)
        }
        return groups
    }

    // 每组展开成标题行加礼包行
    private fun rows(groups: List<GiftBean>): List<GiftBean> {
        // Example: groups A with 2 gifts and B with 1 give rows A, a1, a2, B, b1, five rows for
        // three gifts.
        val rows = ArrayList<GiftBean>()
        groups.forEach {
            rows.add(it)
            rows.addAll(it.gifts)
        }
        return rows
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            giftAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, groups: List<GiftBean>?) {
        if (firstLoad) {
            // Returning before the completion check below also keeps that check from touching
            // giftAdapter, which is still unassigned on this path.
            if (groups == null || groups.isEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            multiStateLayout.showContent()
            giftAdapter = GiftAdapter(rows(groups))
            recyclerView.setOnScrollListener(giftAdapter.onScrollListener)
            giftAdapter.setOnLoadMoreListener(object : GiftAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchGifts(false)
                }
            })
            recyclerView.adapter = giftAdapter
            mPage++
        } else if (groups != null) {
            giftAdapter.onFinishLoad()
            giftAdapter.add(rows(groups))
            mPage++
        }
        // 每页按礼包数计(不含标题行)，不足一页说明没有更多了；在添加之后判断，因为行数多于礼包数
        if (groups == null || groups.sumOf { it.gifts.size } < Constant.LIMIT) {
            giftAdapter.onCompleted()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = GiftFrag()
    }
}
