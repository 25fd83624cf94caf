/*
 * Shows the consumption list as a vertical RecyclerView with a one-type adapter defined inline,
 * not the paging ZCConsumeAdapter. Once the view exists, init finds the RecyclerView, installs the
 * layout manager and adapter, and then fills consumeBeanList. The rows are bound through this
 * file's ConsumeHolder. The inline adapter and loadData share consumeBeanList, so the list must be
 * changed before the adapter is notified.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelix.zcgamesdk.model.ConsumeBean;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeFragment extends Fragment {

    private View rootView;

    private Context mContext;

    private RecyclerView zc_recycler;

    private ZCConsumeAdapter zcConsumeAdapter;

    private List<ConsumeBean> consumeBeanList = new ArrayList<>();

    private int mPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied against a container.
        rootView = LayoutInflater.from(getActivity()).inflate(Util.getIdByName(getContext(), "layout", "zc_fr_list"), null);
        mContext = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    /**
     * Runs from onViewCreated, after rootView has been set. The adapter must be installed before
     * loadData, which calls getAdapter() on the RecyclerView.
     */
    private void init() {
        zc_recycler = rootView.findViewById(Util.getIdByName(mContext, "id", "zc_recycler"));

        //RecyclerView相关设置
        setupRecyclerView();

        loadData();

    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_recycler.setLayoutManager(layoutManager);

        // Count and binding both read consumeBeanList, which loadData fills.
        zc_recycler.setAdapter(new RecyclerView.Adapter() {
            //创建视图
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "zc_adapter_consume_item"), parent, false);
                ConsumeHolder consumeHolder = new ConsumeHolder(v);
                return consumeHolder;
            }

            //对ConsumeHolder里面的控件赋值，绑定数据
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ConsumeHolder consumeHolder = (ConsumeHolder) holder;
                ConsumeBean consumeBean = consumeBeanList.get(position);
                consumeHolder.bind(consumeBean);
            }

            //返回数据的数量
            @Override
            public int getItemCount() {
                return consumeBeanList.size();
            }

            //返回item的view类型
            @Override
            public int getItemViewType(int position) {
                // Defers to the default, so every row has the same view type and uses the single
                // layout from onCreateViewHolder.
                return super.getItemViewType(position);
            }
        });

    }

    /**
     * Appends 20 default-constructed beans, so each call adds to what the list already holds. It
     * then refreshes the whole adapter instead of reporting a range.
     */
    private void loadData() {
        for (int i = 0; i < 20; i++) {
            consumeBeanList.add(new ConsumeBean());
        }
        zc_recycler.getAdapter().notifyDataSetChanged();
    }

    class ConsumeHolder extends RecyclerView.ViewHolder {


        public ConsumeHolder(View itemView) {
            super(itemView);

        }

        public void bind(ConsumeBean consumeBean) {


        }
    }
}
