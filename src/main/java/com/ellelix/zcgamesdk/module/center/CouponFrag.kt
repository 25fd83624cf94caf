/*
 * Shows the user's coupons as a paged list. onActivityCreated sets the title and requests the
 * first page; the first successful page builds CouponAdapter, whose load-more listener calls
 * fetchCoupons(false), and each later page is appended. mPage counts pages received and becomes
 * the request offset; fetchCoupons(true) and onDestroyView both zero it. A failed or empty first
 * load puts MultiStateLayout in its error or empty state, and its reload listener starts again
 * from page 0.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.CouponAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

/**
 * 我的优惠券：分页列表，可领取
 */
class CouponFrag : BaseCenterFrag() {
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var couponAdapter: CouponAdapter
    // 已加载的页数，下一页的offset为 mPage * Constant.LIMIT
    private var mPage: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Shares the recharge-record layout, which provides the multiStateLayout and recyclerView
        // ids found below.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        multiStateLayout.setOnReloadClickListener(View.OnClickListener { fetchCoupons(true) })
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // centerHost is getCenterHost(), so the host activity must implement CenterHost here.
        centerHost.setCenterTitle("我的优惠券")
        fetchCoupons(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    private fun fetchCoupons(firstLoad: Boolean) {
        if (firstLoad) {
            mPage = 0
        }
        // Offset is pages loaded times LIMIT: if LIMIT were 10, the third request, with mPage 2,
        // asks for offset 20.
        val call = PluginApi.service().getCoupons(mPage * Constant.LIMIT)
        manageCall(call)
        // The first lambda handles failure, the trailing one success; firstLoad is captured so the
        // result goes to the layout or to the adapter.
        call.asyncCall({ handleLoadFail(firstLoad) }) { list -> handleLoadSuccess(firstLoad, list) }
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            couponAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, coupons: List<CouponBean>?) {
        if (firstLoad) {
            // Returning here leaves couponAdapter unassigned; only a first load can assign it,
            // since fetchCoupons(false) is reached only through the adapter's listener.
            if (coupons == null || coupons.isEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            multiStateLayout.showContent()
            couponAdapter = CouponAdapter(coupons)
            recyclerView.setOnScrollListener(couponAdapter.onScrollListener)
            couponAdapter.setOnLoadMoreListener(object : CouponAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchCoupons(false)
                }
            })
            recyclerView.adapter = couponAdapter
            mPage++
        } else {
            // 不足一页说明没有更多了
            if (coupons == null || coupons.size < Constant.LIMIT) {
                couponAdapter.onCompleted()
            }
            // With LIMIT 10, a later page of 3 runs onCompleted, then is appended and mPage rises;
            // a null page runs only onCompleted, leaving mPage unchanged.
            if (coupons != null) {
                couponAdapter.onFinishLoad()
                couponAdapter.add(coupons)
                mPage++
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CouponFrag()
    }
}
