/*
 * Loads a paged list of records into a RecyclerView, with a MultiStateLayout for empty, error and
 * content states. Subclasses choose the record kind through loadType. The first load builds the
 * adapter and hooks its load-more listener back to fetchRecords(false). Each successful load
 * advances mPage, and mPage sets the offset of the next request.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.RechargeRecordAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.RechargeRecordBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.DensityUtil
import com.ellelix.zcgamesdk.util.SpaceItemDecoration
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

abstract class BaseRecordFrag : BaseCenterFrag() {
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var recordAdapter: RechargeRecordAdapter
    /**
     * Counts the pages loaded so far. The request offset is mPage * Constant.LIMIT, so after two
     * successful loads the next call starts at offset 2 * LIMIT.
     */
    private var mPage: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        // Retry starts again from the first page, because the error state is only shown when a
        // first load fails.
        multiStateLayout.setOnReloadClickListener(View.OnClickListener { fetchRecords(true) })

        val cfg = resources.configuration
        // Landscape shows two records per row with 10dp spacing, and portrait shows a single
        // vertical column.
        when {
            cfg.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                val gridLayoutManager = GridLayoutManager(context, 2)
                recyclerView.layoutManager = gridLayoutManager
                recyclerView.addItemDecoration(SpaceItemDecoration(2, DensityUtil.dip2px(10f), 0, true))
            }
            cfg.orientation == Configuration.ORIENTATION_PORTRAIT -> {
                val layoutManager = LinearLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                recyclerView.layoutManager = layoutManager
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onViewCreated has already bound multiStateLayout and recyclerView, and the result
        // handlers use both.
        fetchRecords(true)
    }

    /**
     * Picks the endpoint that fetchRecords calls. Only 0 selects consume records.
     */
    abstract fun loadType(): Int

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets paging so that a rebuilt view counts pages from the start.
        mPage = 0
    }

    private fun fetchRecords(firstLoad: Boolean = true) {
        if (firstLoad) {
            mPage = 0
        }
        //0、消费 其他、充值
        val call = if (loadType() == 0) {
            PluginApi.service().getConsumeRecord(mPage * Constant.LIMIT)
        } else {
            PluginApi.service().getIncomeRecord(mPage * Constant.LIMIT)
        }

        manageCall(call)
        // The first lambda handles failure, and the second receives the list, which may be null.
        // firstLoad decides whether the result goes to the state layout or to the adapter.
        call.asyncCall({ handleLoadFail(firstLoad) }) { list -> handleLoadSuccess(firstLoad, list) }
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        if (firstLoad) {
            // A failed later page goes to the adapter instead, so the rows already loaded stay
            // visible.
            multiStateLayout.showError()
        } else {
            recordAdapter.onLoadFail()
        }
    }

    /**
     * recordAdapter is only assigned on a non-empty first load. Later loads are triggered by that
     * adapter's load-more listener, so they can rely on it existing.
     */
    private fun handleLoadSuccess(firstLoad: Boolean, records: List<RechargeRecordBean>?) {
        if (firstLoad) {
            if (records == null || records.isEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            multiStateLayout.showContent()
            recordAdapter = RechargeRecordAdapter(records)
            recyclerView.setOnScrollListener(recordAdapter.onScrollListener)
            recordAdapter.setOnLoadMoreListener(object : RechargeRecordAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchRecords(false)
                }
            })
            recordAdapter.setItemActionHandler(object : ItemActionHandler<RechargeRecordBean> {})
            recyclerView.adapter = recordAdapter
            // Counts the first page, so the next load-more asks for offset 1 * LIMIT.
            mPage++

        } else {
            // A page shorter than LIMIT marks the end. For example, a 3-row page tells the adapter
            // no more pages remain, and those 3 rows are still appended.
            if (records == null || records.isEmpty() || records.size < Constant.LIMIT) {
                recordAdapter.onCompleted()
            }
            // A null list appends nothing and leaves mPage as it is. An empty list still advances
            // mPage.
            if (records != null) {
                recordAdapter.onFinishLoad()
                recordAdapter.add(records)
                mPage++
            }

        }
    }

}
