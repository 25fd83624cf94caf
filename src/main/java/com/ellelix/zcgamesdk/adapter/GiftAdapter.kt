/*
 * Shows a paged list of gift rows in a RecyclerView: title rows, gift rows with a claim button or
 * a received code, and one trailing footer row that reports the paging state. The scroll listener,
 * the footer click and the host's calls to onFinishLoad, onLoadFail, onCompleted and add all move
 * one shared mLoadState between NORMAL, LOADING, FAIL and COMPLETED. Whenever that state changes,
 * the footer row is rebound through notifyItemChanged on the last position. Claiming a gift
 * requests a code through PluginApi, writes it into the row's model, and refreshes the row if its
 * holder still shows that row.
 */
package com.ellelix.zcgamesdk.adapter

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.GiftBean
import com.ellelix.zcgamesdk.model.GiftCodeBean
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class GiftAdapter(items: List<GiftBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The layout resource ids serve as the view types, so onCreateViewHolder can pass a view type
     * straight to inflate.
     */
    companion object {
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout", "zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout", "zc_adapter_gift_item_v1")
        private var VIEW_TYPE_TITLE = Util.getIdByName("layout", "zc_adapter_gift_title_item")

        const val NORMAL = 1  // 上拉加载更多
        const val LOADING = 2 // 正在加载中
        const val FAIL = 3    // 加载失败
        const val COMPLETED = 4   // 没有数据加载
    }

    //保存传递过来的数据的list
    private val mItems = mutableListOf<GiftBean>()

    /**
     * Built on the thread that creates the adapter; onLoadMore uses it to defer the footer refresh
     * to a later message.
     */
    private val mHandler = Handler()
    /**
     * Starts NORMAL; init and add set COMPLETED whenever a page has fewer than mPageSize items.
     */
    private var mLoadState = NORMAL
    /**
     * A page shorter than this is taken to be the last one.
     */
    private val mPageSize = 10
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemActionHandler: ItemActionHandler<GiftBean>? = null

    // 滚动监听
    val onScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // Loading starts only when the footer, the last adapter position, is visible and no
            // load is running, so further scroll events during LOADING, FAIL or COMPLETED do
            // nothing.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (mLoadState == COMPLETED || onLoadMoreListener == null) {    // 没有下一页了，或者没有加载更多实例时直接返回
                    return
                }
                val lastItemPosition = recyclerView.findLastVisiblePosition()

                // 没有正在加载的,调用加载更多
                if (lastItemPosition == itemCount-1 && mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }

    /**
     * A first page of, say, 4 items is below mPageSize, so the footer binds as COMPLETED and its
     * text is hidden.
     */
    init {
        mItems.addAll(items)
        if (items.size < mPageSize) { //最后一页时不显示loadmoreview
            mLoadState = COMPLETED
        }
    }

    /**
     * One extra position is kept for the footer, but an empty list shows no rows at all, not even
     * the footer.
     */
    override fun getItemCount(): Int = if (mItems.isEmpty()) 0 else mItems.size + 1

    /**
     * Only the last position is the footer; every other row is a title when isTitle is 1 and a
     * gift otherwise. RecyclerView does not ask for view types when the count is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mItems.isEmpty() || position != itemCount - 1 -> {
                if (mItems[position].isTitle==1)
                    VIEW_TYPE_TITLE
                else
                    VIEW_TYPE_ITEM
            }
            else -> VIEW_TYPE_LOAD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_LOAD) {
            LoadMoreHolder(inflater.inflate(VIEW_TYPE_LOAD, parent, false))
        } else {
            if (viewType == VIEW_TYPE_TITLE){
                GiftTitleHolder(inflater.inflate(VIEW_TYPE_TITLE, parent, false))
            }else{
                GiftHolder(inflater.inflate(VIEW_TYPE_ITEM, parent, false))
            }
        }
    }

    /**
     * Dispatches on the holder's stored view type, which matches the holder class made in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_LOAD -> bindLoad(holder as LoadMoreHolder)
            VIEW_TYPE_TITLE -> bindTitle(holder as GiftTitleHolder, position)
            else -> bindItem(holder as GiftHolder, position)
        }
    }
    /**
     * The blank spacer is shown only above a title in the first row; it is hidden otherwise
     * because holders are reused.
     */
    private fun bindTitle(holder: GiftTitleHolder, position: Int) {

        holder.title.text=mItems[position].name
        if (position==0) {
            holder.blank.visibility=View.VISIBLE
        }
        else
            holder.blank.visibility=View.GONE
    }

    /**
     * Every view's visibility is set in both branches, because a recycled holder may still show
     * another row's received or unreceived state.
     */
    private fun bindItem(holder: GiftHolder, position: Int) {

        var giftBean = mItems[position]

        holder.name.text = giftBean.name

        val percent = 100 - giftBean.receive_count * 100.0 / giftBean.total
        val doubleValue =DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US)).format(percent).toDouble()

        holder.percent.text = "${doubleValue}%"

        holder.progressbar.progress = doubleValue.toInt()

        holder.des.text = giftBean.des

        // A received gift shows its code and the copy action in place of the claim button and
        // progress.
        if (giftBean.received==1){  // 已领取

            holder.btn.visibility=View.GONE
            holder.progressLayout.visibility=View.GONE
            holder.code.visibility=View.VISIBLE
            holder.code.text="激活码："+giftBean.gift_code!!.code
            holder.copy.visibility=View.VISIBLE
        }else{      // 未领取
            holder.btn.visibility=View.VISIBLE
            holder.code.visibility=View.GONE
            holder.progressLayout.visibility=View.VISIBLE
            holder.copy.visibility=View.GONE
        }

        // Copies the gift code to the system clipboard as plain text with no label, then shows a
        // toast.
        holder.copy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (giftBean.received!=1) {
                    if (giftBean.gift_code==null)
                        return
                }

                // 新建一个可以添加进ClipData的Clip对象,该对象用于存放荧幕中被拷贝的字符串
                val clipboard = v!!.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val thisClip: ClipData = ClipData.newPlainText(null, giftBean.gift_code!!.code)
                clipboard.primaryClip = thisClip    //添加Clip到ClipboardManager

                ToastView.makeText(v.context, "激活码已复制到剪切板")
            }
        })


        // The listener captures the bind-time position and giftBean, and the success handler
        // updates mItems at that position.
        holder.btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // Repeated taps are ignored from here until onComplete runs, so a second claim
                // request is not sent meanwhile.
                holder.btn.isClickable=false

                val call = PluginApi.service().obtainGift(giftBean.id)
                LoginRepository.anyCallback(Util.getFragmentActivity(v!!.context), call, object : ResultCallBack<GiftCodeBean>(){
                    // The model is updated before the position check, so the claimed code and
                    // count survive even if the view is not refreshed now.
                    override fun onSuccess(result: GiftCodeBean?) {

                        mItems[position].gift_code=result
                        mItems[position].received=1
                        mItems[position].receive_count+=1.0
                        giftBean = mItems[position]
                        // A holder recycled for another row meanwhile is left alone; the row binds
                        // from the model when it shows again.
                        if (holder.adapterPosition != position) return

                        holder.btn.visibility=View.GONE
                        holder.progressLayout.visibility=View.GONE
                        holder.code.visibility=View.VISIBLE
                        holder.code.text="激活码："+ giftBean.gift_code!!.code
                        holder.copy.visibility=View.VISIBLE

                        // The same rounding as at bind time, now with receive_count already raised
                        // by one.
                        val percent = 100 - giftBean.receive_count * 100.0 / giftBean.total
                        val doubleValue = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.US)).format(percent).toDouble()

                        holder.percent.text = "${doubleValue}%"

                        holder.progressbar.progress = doubleValue.toInt()
                    }

                    // Restores the button's clickability, which was turned off when the request
                    // was sent.
                    override fun onComplete() {
                        holder.btn.isClickable=true
                    }
                })

            }
        })
    }


    /**
     * The listener is set again on every bind. While the footer is disabled, in LOADING and
     * COMPLETED, its clicks do not fire, so only NORMAL and FAIL can start a load.
     */
    private fun bindLoad(holder: LoadMoreHolder) {

        // 点击加载更多或者加载失败时的点击事件,调用加载更多接口
        holder.itemView.setOnClickListener {
            if (onLoadMoreListener != null) {
                onLoadMore()
            }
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

    /**
     * Views are looked up once per holder, by resource names resolved through Util.getIdByName.
     */
    private class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_name"))
        val progressbar: ProgressBar = view.findViewById(Util.getIdByName("id", "zc_gift_item_progressbar"))
        val progressLayout: LinearLayout = view.findViewById(Util.getIdByName("id", "zc_gift_item_progress_layout"))
        val percent: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_percent"))
        val des: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_des"))
        val btn: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_btn"))
        val code: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_code"))
        val copy: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_item_copy"))
    }
    private class GiftTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(Util.getIdByName("id", "zc_gift_title_item"))
        val blank: View = view.findViewById(Util.getIdByName("id", "zc_gift_title_item_blank"))
    }

    private class LoadMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val loadStateText: TextView = view.findViewById(Util.getIdByName("id", "load_state_text"))
    }

    /**
     * 设置上拉加载更多接口
     *
     * @param onLoadMoreListener
     * 上拉加载更多接口
     */
    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setItemActionHandler(actionHandler: ItemActionHandler<GiftBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * 完成加载
     */
    fun onFinishLoad() {
        // The footer is the last position, so only that row is rebound to show the new state.
        mLoadState = NORMAL
        notifyItemChanged(itemCount - 1)
    }

    fun onLoadFail() {
        // The footer rebinds with a retry text and stays clickable.
        mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }

    fun onCompleted() {
        // The footer rebinds disabled with its text hidden, and the scroll listener stops asking
        // for more.
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }

    /**
     * 添加加载的更多数据
     */
    fun add(items: List<GiftBean>) {
        if (items.size < mPageSize) { //最后一页时不显示loadmoreview
            mLoadState = COMPLETED
        }
        // The new rows go in where the footer was; into an empty list the footer comes too.
        val oldCount = itemCount
        // With 10 items, itemCount is 11; adding 5 makes it 16, so 5 rows are inserted at 10, the
        // footer's old place. Into an empty list, 3 items insert 4 rows at 0, the last being the
        // footer.
        mItems.addAll(items)
        notifyItemRangeInserted(maxOf(oldCount - 1, 0), itemCount - oldCount)
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    /**
     * 上拉加载
     */
    private fun onLoadMore() {
        // The state is set before the listener is called, so a listener that reports back at once,
        // for example through onLoadFail, is not overwritten by LOADING.
        mLoadState = LOADING
        if (onLoadMoreListener != null) {
            onLoadMoreListener?.onLoadMore()
        }
        // Posted instead of called directly, because RecyclerView rejects change notifications
        // made from inside a scroll callback, where onScrolled may call this.
        mHandler.post { notifyItemChanged(itemCount - 1) }
    }

}
