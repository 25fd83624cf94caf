/*
 * Shows a list of messages in a RecyclerView, with one extra footer row at the end that shows the
 * paging state. Messages arrive through the constructor and later through add. A tap on the
 * footer, or a scroll that reaches it while the state is NORMAL, sets LOADING and calls the
 * OnLoadMoreListener. The caller then reports back with onFinishLoad, onLoadFail or onCompleted,
 * and each of these rebinds the footer. Tapping a message marks it read and asks the hosting
 * UserCenterActivity to open its url.
 */
package com.ellelix.zcgamesdk.adapter

import android.graphics.Color
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ellelix.zcgamesdk.ext.findLastVisiblePosition
import com.ellelix.zcgamesdk.minterface.ItemActionHandler
import com.ellelix.zcgamesdk.model.MessageBean
import com.ellelix.zcgamesdk.module.center.UserCenterActivity
import com.ellelix.zcgamesdk.util.DateCompat
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util

class MessageAdapter(items: List<MessageBean>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val NORMAL = 1
        const val LOADING = 2
        const val FAIL = 3
        const val COMPLETED = 4

        /**
         * Both view types are layout resource ids looked up by name, so onCreateViewHolder
         * inflates the view type itself as the layout.
         */
        private var VIEW_TYPE_LOAD = Util.getIdByName("layout","zc_adapter_loadmore_item")
        private var VIEW_TYPE_ITEM = Util.getIdByName("layout","zc_adapter_message_item")
    }

    private val mItems = mutableListOf<MessageBean>()

    private var itemActionHandler: ItemActionHandler<MessageBean>? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private val mHandler = Handler()
    private val mPageSize = 10
    /**
     * Controls the footer's text, whether the footer takes taps, and whether scrolling starts a
     * load.
     */
    private var mLoadState = NORMAL

    init {
        mItems.addAll(items)

        // A first page shorter than 10 items means there are no more pages. For example, 7 items
        // give COMPLETED, while exactly 10 items stay NORMAL.
        if(items.size < mPageSize){
            mLoadState = COMPLETED
        }
    }

    /**
     * An empty list shows no footer at all. For example, 10 messages give 11 items, with the
     * footer at position 10.
     */
    override fun getItemCount(): Int {
        return if(mItems.isEmpty()){
            0
        }else{
            mItems.size + 1//增加1个loading
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is the footer only when there are messages.
        return if(mItems.isNotEmpty() && position == itemCount -1){
            VIEW_TYPE_LOAD
        }else{
            VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == VIEW_TYPE_LOAD) {
            val view = inflater.inflate(VIEW_TYPE_LOAD, parent, false)
            return LoadMoreHolder(view)
        }else {
            val view = inflater.inflate(VIEW_TYPE_ITEM, parent, false)
            return MessageHolder(view)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_LOAD) {
            bindLoad(holder as LoadMoreHolder)
        }else{
            bindItem(holder as MessageHolder, position)
        }
    }

    private fun bindItem(holder: MessageHolder, position: Int) {
        // The footer always follows every message, so message positions index mItems directly.
        val item = mItems[position]
        if (item.is_read==1){
            holder.img.setImageResource(Util.getIdByName("drawable","news_2"))
            holder.title.setTextColor(Color.parseColor("#666666"))
        }else{
            holder.img.setImageResource(Util.getIdByName("drawable","news_1"))
            holder.title.setTextColor(Color.parseColor("#333333"))
        }

        holder.date.text = DateCompat.getDateString(item.addtime,"yyyy-MM-dd")
        holder.title.text = item.title

        holder.itemView.apply {
            setOnClickListener {
                // The shared unread count drops only the first time an unread message is opened.
                // When it reaches zero or below, the hosting activity is told to refresh.
                if (item.is_read==0){
                    val userInfo = UserInfo.getInstance()
                    userInfo.unread_msg--
                    if (userInfo.unread_msg <= 0){
                        if (context is UserCenterActivity){
                            (context as UserCenterActivity).refreshMessage()
                        }
                    }
                }
                item.is_read = 1
                mItems[position].is_read = 1
                // The views are updated in place here, so no rebind is needed to show the read
                // state.
                holder.img.setImageResource(Util.getIdByName("drawable","news_2"))
                holder.title.setTextColor(Color.parseColor("#666666"))
                if (context is UserCenterActivity){
                    (context as UserCenterActivity).startWebview(item.url)
                }
            }
        }
    }

    private fun bindLoad(holder: LoadMoreHolder) {
        // A tap loads more only when a listener has been set. A disabled footer (LOADING or
        // COMPLETED) does not deliver the click.
        holder.itemView.setOnClickListener {
            if(onLoadMoreListener != null) {
                onLoadMore()
            }
        }

        holder.loadStateText.visibility = if(mLoadState == LOADING || mLoadState == NORMAL) View.GONE else View.VISIBLE
        // Each branch sets its own visibility, text and enabled flag. A failed load stays enabled
        // so that a tap retries it, since scrolling starts a load only in NORMAL.
        when(mLoadState){
            LOADING->{
                holder.loadStateText.visibility = View.VISIBLE
                holder.loadStateText.text = "加载中..."
                holder.itemView.isEnabled = false
            }
            NORMAL->{
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "点击加载更多"
            }
            FAIL->{
                holder.loadStateText.visibility = View.VISIBLE
                holder.itemView.isEnabled = true
                holder.loadStateText.text = "加载失败，点击重试"
            }
            COMPLETED->{
                holder.loadStateText.text = "没有更多了"
                holder.itemView.isEnabled = false
                holder.loadStateText.visibility = View.GONE
            }
        }
    }


    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setItemActionHandler(actionHandler: ItemActionHandler<MessageBean>) {
        this.itemActionHandler = actionHandler
    }

    /**
     * Called when the loading finish
     */
    fun onFinishLoad() {
        // Because add sets COMPLETED after a short page, calling this after such an add would
        // switch the state back to NORMAL.
        mLoadState = NORMAL
        notifyItemChanged(itemCount - 1)
    }


    /**
     * Called when the loading fail
     */
    fun onLoadFail() {
        mLoadState = FAIL
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Called when all data load completely
     */
    fun onCompleted(){
        mLoadState = COMPLETED
        notifyItemChanged(itemCount - 1)
    }


    fun add(items: List<MessageBean>) {
        if(items.size < mPageSize){
            mLoadState = COMPLETED
        }
        // The new rows go in where the footer was; into an empty list the footer comes too.
        val oldCount = itemCount
        mItems.addAll(items)
        // With 10 messages (11 items), adding 10 inserts 10 rows at position 10. Into an empty
        // list, adding 5 inserts 6 rows at position 0.
        notifyItemRangeInserted(maxOf(oldCount - 1, 0), itemCount - oldCount)
    }


    private fun onLoadMore(){
        // LOADING is set before the listener runs, so the scroll listener cannot start a second
        // load. The listener may also report a result at once and override this state.
        mLoadState = LOADING
        onLoadMoreListener?.onLoadMore()

        // The notify is posted because this also runs from onScrolled, and RecyclerView throws if the
        // adapter changes while it is scrolling or laying out.
        mHandler.post {
            notifyItemChanged(itemCount - 1)
        }
    }

    private class MessageHolder(view: View): RecyclerView.ViewHolder(view){
        val img = view.findViewById<ImageView>(Util.getIdByName("id","zc_adapter_message_img"))
        val title = view.findViewById<TextView>(Util.getIdByName("id","zc_adapter_message_title"))
        val date = view.findViewById<TextView>(Util.getIdByName("id","zc_adapter_message_date"))
    }


    private class LoadMoreHolder(view: View): RecyclerView.ViewHolder(view){
        /**
         * Construction throws if the footer layout has no view with this id.
         */
        val loadStateText = view.findViewById<TextView>(Util.getIdByName("id","load_state_text"))!!
    }

    /**
     * This listener must be added to the RecyclerView by the caller. It loads only while the state
     * is NORMAL, so after a failure only a footer tap retries.
     */
    val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mLoadState == COMPLETED || onLoadMoreListener == null) return
            // The load starts only when the last visible position is the footer's position.
            if (recyclerView.findLastVisiblePosition() == itemCount - 1) {
                if (mLoadState == NORMAL) {
                    onLoadMore()
                }
            }
        }
    }


    /**
     * 加载更多的回调接口
     */
    interface OnLoadMoreListener {
        /**
         * This is called once a load is started. The implementer should fetch the next page and
         * then report the result with add and onFinishLoad, onLoadFail or onCompleted.
         */
        fun onLoadMore()
    }
}
