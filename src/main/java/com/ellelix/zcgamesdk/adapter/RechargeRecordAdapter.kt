/*
 * Shows recharge records in a RecyclerView, with a footer row that loads the next page. One load
 * state is shared by the footer binding, the scroll listener and the caller's callbacks. Scrolling
 * near the end or tapping the footer sets it to LOADING and calls the OnLoadMoreListener. The
 * caller then reports back through add, onFinishLoad, onLoadFail or onCompleted. Any batch shorter
 * than mPageSize marks the list as complete.
 */
package com.ellelix.zcgamesdk.adapter

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.RechargeRecordBean
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.Util

class RechargeRecordAdapter(items: List<RechargeRecordBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are copied into the adapter's own list, so later changes to the constructor's list are
     * not seen here.
     */
    private val mItems = ArrayList<RechargeRecordBean>()
    /**
     * Detects the last page: any batch with fewer rows than this ends loading for good.
     */
    private val mPageSize = 10
    private var mLoadState = NORMAL
    /**
     * Created with the constructing thread's looper, so the adapter must be built on a thread that
     * has a Looper, normally the main thread.
     */
    private val mHandler = Handler()
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemActionHandler: ItemActionHandler<RechargeRecordBean>? = null

    init {
        mItems.addAll(items)
        // For example, 7 initial rows mark the list COMPLETED, so the footer is hidden and
        // scrolling never asks for more.
        if (items.size < mPageSize) mLoadState = COMPLETED
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is the last position only when there is at least one row; with 3 rows,
        // positions 0 to 2 are items and 3 is the footer.
        return if (mItems.isEmpty() || position != itemCount - 1) VIEW_TYPE_ITEM else VIEW_TYPE_LOAD
    }

    override fun getItemCount(): Int {
        // An empty list shows no footer; otherwise the footer adds one position after the rows.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types are layout resource ids, so each type inflates the layout it names.
        return if (viewType == VIEW_TYPE_LOAD) LoadMoreHolder(inflater.inflate(VIEW_TYPE_LOAD, parent, false))
        else RechargeRecordHolder(inflater.inflate(VIEW_TYPE_ITEM, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_LOAD) {
            bindLoad(holder as LoadMoreHolder)
        } else {
            bindItem(holder as RechargeRecordHolder, position)
        }
    }

    private fun bindItem(holder: RechargeRecordHolder, position: Int) {
        val bean = mItems[position]
        holder.time.text = DateCompat.getDateString(bean.addtime, "yyyy-MM-dd HH:mm:ss")
        holder.name.text = bean.remarks
        holder.amount.text = "￥${bean.amount}"
        // One color for income_type above zero, the other for zero or below.
        if (bean.income_type > 0) {
            holder.amount.setTextColor(Color.parseColor("#4AC553"))
        } else {
            holder.amount.setTextColor(Color.parseColor("#FF5D5D"))
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // The listener is set on every bind, but taps only register in NORMAL and FAIL, because
        // LOADING and COMPLETED disable the view.
        holder.itemView.setOnClickListener {
            onLoadMore()
        }
        when (mLoadState) {

            NORMAL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "点击加载更多"
            }
            LOADING -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.loadStateText.text = "加载中..."
                holder.itemView.isEnabled = false
            }
            FAIL -> {
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "加载失败，点击重试"
            }
            COMPLETED -> {
                holder.loadStateText.text = "没有更多了"
                holder.itemView.isEnabled = false
                holder.loadStateText.visibility = View.GONE
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setItemActionHandler(actionHandler: ItemActionHandler<RechargeRecordBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * After a load starts, the state stays LOADING until the caller invokes this, onLoadFail or
     * onCompleted; until then neither scrolling nor tapping starts another load.
     */
    fun onFinishLoad() {
        mLoadState = NORMAL
        notifyItemChanged(itemCount - 1)
    }

    fun onLoadFail() {
        mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }

    fun onCompleted() {
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }

    fun add(items: List<RechargeRecordBean>) {
        // A short batch, e.g. 4 rows when the page size is 10, is treated as the last page.
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        // The new rows go in where the footer was; into an empty list the footer comes too.
        val oldCount = itemCount
        this.mItems.addAll(items)
        // With 10 rows (11 positions) and 10 new ones, 10 positions are inserted at index 10, just
        // before the footer.
        notifyItemRangeInserted(maxOf(oldCount - 1, 0), itemCount - oldCount)
    }

    /**
     * 标记为加载中，通知监听器并刷新底部加载项
     */
    private fun onLoadMore() {
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // Posted because RecyclerView throws if the adapter is notified while it is computing a
        // layout or scrolling, and this also runs from onScrolled.
        mHandler.post { notifyItemChanged(itemCount - 1) }
    }

    /**
     * Has no effect until the host attaches it to its RecyclerView with addOnScrollListener.
     */
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState == COMPLETED || onLoadMoreListener == null) return
            // Loads ahead of time: with 20 rows (itemCount 21), loading starts once position 15 or
            // later is visible. Only NORMAL triggers a load, so after FAIL the user has to tap the
            // footer.
            val needLoad = recyclerView.findLastVisiblePosition() >= itemCount - 6
            if (mLoadState == NORMAL && needLoad) {
                //调用自动加载更多方法
                onLoadMore()
            }
        }
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws when the holder is created if the footer layout lacks this view.
         */
        val loadStateText: TextView = view.findViewById<TextView>(Util.getIdByName("id", "load_state_text"))!!
    }

    private class RechargeRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_name"))
        val amount = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_amount"))
        val time = view.findViewById<TextView>(Util.getIdByName("id", "zc_adapter_consume_time"))
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    companion object {
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4
        /**
         * Resolved by name once, when the companion object is initialized, and also used as the
         * layouts to inflate.
         */
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_consume_item")
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
    }
}
