/*
 * Shows the user's messages as a paged list. The first fetch starts in onActivityCreated; a
 * successful first page creates MessageAdapter and hooks its load-more listener to
 * fetchMessages(false), and later pages are appended. mPage holds how many pages arrived and sets
 * the next offset; a first load or a destroyed view zeroes it. Failure or an empty first page
 * switches MultiStateLayout to error or empty, and its reload listener refetches from offset 0.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ellelix.zcgamesdk.adapter.MessageAdapter
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.asyncCall
import com.ellelix.zcgamesdk.ext.showContent
import com.ellelix.zcgamesdk.ext.showEmpty
import com.ellelix.zcgamesdk.ext.showError
import com.ellelix.zcgamesdk.model.MessageBean
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.MultiStateLayout

/**
 * 我的消息：分页列表，点击一条打开它的网页
 */
class MessageFrag : BaseCenterFrag() {
    private lateinit var multiStateLayout: MultiStateLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var messageAdapter: MessageAdapter
    // 已加载的页数，下一页的offset为 mPage * Constant.LIMIT
    private var mPage: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Same layout as the recharge record page; it must contain the multiStateLayout and
        // recyclerView ids used below.
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        multiStateLayout = view.findViewById(Util.getIdByName("id", "multiStateLayout"))
        recyclerView = view.findViewById(Util.getIdByName("id", "recyclerView"))
        multiStateLayout.setOnReloadClickListener(View.OnClickListener { fetchMessages(true) })
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the activity to implement CenterHost, because centerHost comes from
        // getCenterHost(), which returns null otherwise.
        centerHost.setCenterTitle("我的消息")
        fetchMessages(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPage = 0
    }

    private fun fetchMessages(firstLoad: Boolean) {
        if (firstLoad) {
            mPage = 0
        }
        // Request offset: if LIMIT were 10, the first call asks for 0 and, after one page, the
        // next asks for 10.
        val call = PluginApi.service().getMessages(mPage * Constant.LIMIT)
        manageCall(call)
        call.asyncCall({ handleLoadFail(firstLoad) }) { list -> handleLoadSuccess(firstLoad, list) }
    }

    private fun handleLoadFail(firstLoad: Boolean) {
        // A failed first load shows the error state; a failed later load only tells the adapter,
        // leaving rows already shown.
        if (firstLoad) {
            multiStateLayout.showError()
        } else {
            messageAdapter.onLoadFail()
        }
    }

    private fun handleLoadSuccess(firstLoad: Boolean, messages: List<MessageBean>?) {
        if (firstLoad) {
            // messageAdapter stays unassigned on this path; fetchMessages(false) is only reached
            // from the adapter's listener, so no later load runs first.
            if (messages == null || messages.isEmpty()) {
                multiStateLayout.showEmpty()
                return
            }
            multiStateLayout.showContent()
            messageAdapter = MessageAdapter(messages)
            recyclerView.setOnScrollListener(messageAdapter.onScrollListener)
            messageAdapter.setOnLoadMoreListener(object : MessageAdapter.OnLoadMoreListener {
                override fun onLoadMore() {
                    fetchMessages(false)
                }
            })
            recyclerView.adapter = messageAdapter
            mPage++
        } else {
            // 不足一页说明没有更多了
            if (messages == null || messages.size < Constant.LIMIT) {
                messageAdapter.onCompleted()
            }
            // A null later page runs onCompleted only and leaves mPage unchanged; a page of 4 with
            // LIMIT 10 runs onCompleted, then onFinishLoad and add, and mPage goes up.
            if (messages != null) {
                messageAdapter.onFinishLoad()
                messageAdapter.add(messages)
                mPage++
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessageFrag()
    }
}
