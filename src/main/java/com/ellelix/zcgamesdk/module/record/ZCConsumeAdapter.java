/*
 * Drives a paged, load-more list of ConsumeBean rows with a footer row appended after the data.
 * The host supplies the first page to the constructor and sets an OnLoadMoreListener. The scroll
 * listener calls it when the footer becomes fully visible, and the host then reports the result
 * through add, onFinishLoad, onLoadFail or onCompleted. A single load state is shared by the
 * scroll listener, the footer binding and those callbacks. That state decides whether another load
 * may start and what the footer shows.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.ConsumeBean;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Load states: NORMAL allows a new load, LOADING waits for the host's answer, FAIL waits for a
     * footer tap, and COMPLETED means no further pages.
     */
    private static final int NORMAL = 1;

    private static final int LOADING = 2;

    private static final int FAIL = 3;

    private static final int COMPLETED = 4;

    private Context mContext;

    /**
     * The layout resource ids looked up in the constructor double as the two view types, so
     * onCreateViewHolder can inflate the view type directly.
     */
    private int VIEW_TYPE_ITEM, VIEW_TYPE_LOAD;

    private List<ConsumeBean> mItems = new ArrayList<>();

    //每页数量
    private int mPageSize = 10;
    //加载状态
    private int mLoadState = NORMAL;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Created while the adapter is constructed, so it posts to that thread's looper, normally the
     * main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Fires only from NORMAL and only when the footer is fully visible, so LOADING, FAIL and
     * COMPLETED do not start another load on later scrolls. The cast requires a
     * LinearLayoutManager. Added to the RecyclerView this adapter is attached to.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mLoadState != COMPLETED && null != onLoadMoreListener) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition == (getItemCount() - 1)) {//位于底部
                    if (mLoadState == NORMAL) {
                        onLoadMore();
                    }
                }
            }
        }
    };

    /**
     * Copies the given rows into mItems, so later changes to the caller's list are not seen here.
     */
    public ZCConsumeAdapter(Context context, List<ConsumeBean> items) {
        mContext = context;
        VIEW_TYPE_LOAD = Util.getIdByName(mContext, "layout", "zc_adapter_loadmore_item");
        VIEW_TYPE_ITEM = Util.getIdByName(mContext, "layout", "zc_adapter_consume_item");


        mItems.addAll(items);
        // A first page shorter than mPageSize (10) is taken as the last page. An empty list also
        // lands here, since 0 < 10, so the scroll listener never asks for more.
        if (items.size() < mPageSize) {
            mLoadState = COMPLETED;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    @Override
    public int getItemCount() {
        // The footer exists only when there is data: 10 rows give a count of 11, and no rows give
        // 0 rather than a lone footer.
        return mItems.isEmpty() ? 0 : mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position, so it moves down as rows are added.
        if (!mItems.isEmpty() && position == getItemCount() - 1) {
            //称为尾部加载更多视图
            return VIEW_TYPE_LOAD;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // The view type here is a layout id from getItemViewType, so it is passed straight to
        // inflate.
        if (viewType == VIEW_TYPE_LOAD) {
            holder = new LoadMoreHolder(layoutInflater.inflate(VIEW_TYPE_LOAD, parent, false));
        } else {
            holder = new ConsumeHolder(layoutInflater.inflate(VIEW_TYPE_ITEM, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_LOAD) {
            bindLoad((LoadMoreHolder) holder);
        } else {
            bindItem((ConsumeHolder) holder, position);
        }
    }

    /**
     * The footer text is hidden while NORMAL or LOADING and shown only for FAIL and COMPLETED. A
     * new click listener is set on each bind because the holder may be reused.
     */
    private void bindLoad(LoadMoreHolder holder) {
        if (mLoadState == LOADING || mLoadState == NORMAL) {
            holder.loadStateText.setVisibility(View.GONE);
        } else {
            holder.loadStateText.setVisibility(View.VISIBLE);
        }
        // A tap on the footer retries a failed load.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadState == FAIL) {
                    onLoadMore();
                }
            }
        });

        // Only FAIL enables the footer for clicks. COMPLETED and LOADING disable it, and NORMAL
        // leaves the flag as it was.
        switch (mLoadState) {
            case COMPLETED:
                holder.loadStateText.setText("没有更多了");
                holder.itemView.setEnabled(false);
                break;
            case FAIL:
                holder.loadStateText.setText("加载失败，点击重试");
                holder.itemView.setEnabled(true);
                break;
            case LOADING:
                holder.itemView.setEnabled(false);
                break;
            case NORMAL:
                holder.loadStateText.setText("加载中...");
                break;
        }
    }

    /**
     * 设置数据绑定
     *
     * @param holder
     * @param position
     */
    private void bindItem(ConsumeHolder holder, int position) {

    }

    /**
     * 设置加载更多监听
     *
     * @param onLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The host calls one of these three methods after a load ends. Each one rebinds only the
     * footer, at getItemCount() - 1, so it shows the new state.
     */
    public void onFinishLoad() {
        mLoadState = NORMAL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onLoadFail() {
        mLoadState = FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onCompleted() {
        mLoadState = COMPLETED;
        notifyItemChanged(getItemCount() - 1);
    }


    private class ConsumeHolder extends RecyclerView.ViewHolder {


        public ConsumeHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * 加载更多Holder
     */
    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        public TextView loadStateText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadStateText = itemView.findViewById(Util.getIdByName(itemView.getContext(), "id", "load_state_text"));
        }
    }

    /**
     * Example: with 10 rows the count is 11. Adding 5 rows sets COMPLETED (5 < 10) and inserts 5
     * items at position 10, pushing the footer to 15. With no rows, adding 10 inserts 11 items at
     * position 0.
     */
    public void add(List<ConsumeBean> items) {
        if (items.size() < mPageSize) {
            mLoadState = COMPLETED;
        }
        int oldCount = getItemCount();
        mItems.addAll(items);
        // New rows go in before the footer; into an empty list the footer is inserted with them.
        notifyItemRangeInserted(mItems.size() - items.size(), getItemCount() - oldCount);
    }

    /**
     * 触发加载更多监听
     */
    private void onLoadMore() {
        // The state is set to LOADING before the listener runs, so further scroll events that
        // arrive while the request is open do not call it again.
        mLoadState = LOADING;
        onLoadMoreListener.onLoadMore();
        // Deferred through the Handler because RecyclerView rejects adapter notifications made
        // inside a scroll callback, which is where this is usually called from.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    /**
     * Implemented by the host. It should start fetching the next page and later answer through add
     * plus onFinishLoad, onLoadFail or onCompleted.
     */
    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
