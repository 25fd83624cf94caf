/*
 * Shows coupons in a RecyclerView with one trailing footer row that drives paged loading, and lets
 * the user claim each coupon through a network call. The footer's text and clickability follow a
 * load state. Reaching the footer by scroll, or tapping it, moves that state to LOADING and asks
 * the listener for a page. The owner then reports back through add, onFinishLoad, onLoadFail or
 * onCompleted. Scroll-triggered loading needs onScrollListener attached to the RecyclerView, and
 * any page shorter than ten items marks the list COMPLETED.
 */
package com.ellelix.zcgamesdk.adapter

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.Util

class CouponAdapter(items: List<CouponBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mItems = mutableListOf<CouponBean>()
    private var itemActionHandler: ItemActionHandler<in CouponBean>? = null

    /**
     * Built with no Looper argument, so it posts to the thread that created the adapter; it is
     * used only to defer the footer refresh in onLoadMore.
     */
    private val mHandler = Handler()
    private var onLoadMoreListener: OnLoadMoreListener? = null
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Once COMPLETED, or while no listener is set, scrolling never requests a page.
            if (mLoadState == COMPLETED || onLoadMoreListener == null)
                return
            val lastVisiblePosition = recyclerView.findLastVisiblePosition()
            // Only NORMAL starts a load here, so FAIL is not retried by scrolling, only by tapping
            // the footer.
            if (lastVisiblePosition == itemCount - 1 && mLoadState == NORMAL) {
                onLoadMore()
            }
        }
    }
    private val mPageSize = 10
    private var mLoadState = NORMAL


    init {
        mItems.addAll(items)
        // For example, seven initial coupons count as a short first page, so the footer is bound
        // as COMPLETED and hidden at once.
        if (items.size < mPageSize) mLoadState = COMPLETED
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows, not even the footer; otherwise there is one extra row, e.g.
        // 10 coupons give 11 rows with the footer at position 10.
        return if (mItems.isEmpty()) 0 else mItems.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // View types are the layout ids looked up in the companion, so onCreateViewHolder can
            // inflate the view type directly.
            mItems.isNotEmpty() && position == itemCount - 1 -> VIEW_TYPE_LOAD
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == VIEW_TYPE_LOAD -> {
                val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
                LoadMoreHolder(view)
            }
            else -> {
                val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
                CouponHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder.itemViewType == VIEW_TYPE_LOAD -> {
                bindLoad(holder as LoadMoreHolder)
            }
            else -> {
                bindItem(holder as CouponHolder, position)
            }
        }
    }


    private fun bindItem(holder: CouponHolder, position: Int) {
        var couponBean = mItems[position]

        // Conversion truncates, so a value of 10.5 shows as 10.
        holder.value.text = "${couponBean.value.toFloat().toInt()}"
        holder.title.text = "充值满${couponBean.condition}可用"

        var desc = "适用于"
        // With games A and B this builds the prefix followed by 《A》、《B》、, and the trailing
        // separator is then stripped; with no games only the prefix remains.
        couponBean.games.forEach {
            desc += "《${it.name}》、"
        }
        desc = desc.removeSuffix("、")
        holder.desc.text = desc

        // Only received == 1 counts as claimed; any other value leaves the button enabled.
        holder.btn.isEnabled = couponBean.received != 1
        holder.btn.text = if (couponBean.received != 1) "领取" else "已领取"

        // Each date pattern carries its own literal text, so the two formatted dates join into one
        // validity range.
        holder.endtime.text =
                DateCompat.getDateString(couponBean.start_time, "yyyy.MM.dd至") +
                        DateCompat.getDateString(couponBean.end_time, "yyyy.MM.dd有效")


        holder.btn.setOnClickListener {
            // Further taps are blocked until onComplete makes the button clickable again.
            holder.btn.isClickable = false
            val call = PluginApi.service().obtainCoupon(couponBean.id)
            LoginRepository.anyCallback(Util.getFragmentActivity(it.context), call, object : ResultCallBack<Any>() {
                override fun onComplete() {
                    holder.btn.isClickable = true
                }

                override fun onSuccess(result: Any?) {
                    // Marking the model claimed makes any later rebind of this row show it as
                    // claimed. The captured position stays valid because add only appends.
                    mItems[position].received = 1
                    couponBean = mItems[position]
                    // A holder recycled for another coupon meanwhile is left alone.
                    if (holder.adapterPosition != position) return
                    holder.btn.text = "已领取"
                    holder.btn.isEnabled = false
                }

            })
        }
    }


    private fun bindLoad(holder: LoadMoreHolder) {
        // In LOADING and COMPLETED the footer is disabled, so taps do nothing; in NORMAL and FAIL
        // a tap starts a load, which serves as the retry after a failure.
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
                holder.itemView.isEnabled = false
                holder.loadStateText.text = "加载中..."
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

    fun setItemActionHandler(actionHandler: ItemActionHandler<in CouponBean>) {
        itemActionHandler = actionHandler
    }

    /**
     * The owner calls one of these three to report a requested page's outcome; each rebinds the
     * footer at the last position.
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


    fun add(items: List<CouponBean>) {
        if (items.size < mPageSize) {
            mLoadState = COMPLETED
        }
        // The new rows go in where the footer was; into an empty list the footer comes too.
        val oldCount = itemCount
        mItems.addAll(items)
        // For example, 10 coupons (11 rows) plus 10 more gives 21 rows, with 10 inserted at 10;
        // into an empty list, 5 coupons insert 6 rows at 0. Apart from a short page setting
        // COMPLETED, the state is left as it was, so after a full page the owner still calls
        // onFinishLoad to leave LOADING.
        notifyItemRangeInserted(maxOf(oldCount - 1, 0), itemCount - oldCount)
    }

    private fun onLoadMore() {
        // LOADING is set before the listener runs, so further scroll events during the request do
        // not start another load.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()
        // The refresh is posted rather than run directly because onLoadMore can be reached from
        // onScrolled, where RecyclerView does not accept adapter change notifications.
        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    companion object {
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_coupon_item")
    }


    class CouponHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view id is looked up by name when the holder is created.
         */
        val value: TextView = view.findViewById(Util.getIdByName("id", "zc_adapter_coupon_value"))
        val title: TextView = view.findViewById(Util.getIdByName("id", "zc_adapter_coupon_title"))
        val endtime: TextView = view.findViewById(Util.getIdByName("id", "zc_adapter_coupon_endtime"))
        val desc: TextView = view.findViewById(Util.getIdByName("id", "zc_adapter_coupon_desc"))
        val btn: TextView = view.findViewById(Util.getIdByName("id", "zc_adapter_coupon_btn"))
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadStateText: TextView = view.findViewById(Util.getIdByName("id", "load_state_text"))
    }


}
