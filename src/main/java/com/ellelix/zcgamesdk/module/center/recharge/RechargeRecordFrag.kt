/*
 * Shows consume records and income records in a ViewPager, switched by two tab texts. onCreateView
 * builds the page list, and onViewCreated binds the tabs and the pager. onActivityCreated then
 * sets the host title and attaches the adapter, which reads that same list. Tab clicks move the
 * pager, and page changes update which tab is enabled.
 */
package com.ellelix.zcgamesdk.module.center.recharge

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.Util

class RechargeRecordFrag : BaseCenterFrag() {
    private lateinit var zc_recharge_record_consume_text: TextView
    private lateinit var zc_recharge_record_recharge_text: TextView
    private lateinit var zc_recharge_record_viewpager: ViewPager
    /**
     * Index 0 holds consume records and index 1 holds income records. The tab clicks and the
     * enabled logic below depend on this order.
     */
    private val fragmentList = ArrayList<Fragment>()

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Insertion order fixes the tab index that the click listeners below rely on. A view made
        // again (back from the back stack) starts the list afresh, so it keeps two pages.
        fragmentList.clear()
        fragmentList.add(ConsumeRecordFrag.newInstance())
        fragmentList.add(IncomeRecordFrag.newInstance())
        return inflater.inflate(Util.getIdByName("layout", "zc_recharge_record"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_recharge_record_consume_text = view.findViewById(Util.getIdByName("id", "zc_recharge_record_consume_text"))
        zc_recharge_record_recharge_text = view.findViewById(Util.getIdByName("id", "zc_recharge_record_recharge_text"))
        zc_recharge_record_viewpager = view.findViewById(Util.getIdByName("id", "zc_recharge_record_viewpager"))
        zc_recharge_record_consume_text.setOnClickListener(View.OnClickListener { zc_recharge_record_viewpager.setCurrentItem(0) })
        zc_recharge_record_recharge_text.setOnClickListener(View.OnClickListener { zc_recharge_record_viewpager.setCurrentItem(1) })
        zc_recharge_record_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The tab for the shown page is disabled and the other tab is enabled. At position
                // 1, the consume tab becomes enabled and the recharge tab disabled.
                zc_recharge_record_consume_text.setEnabled(position != 0)
                zc_recharge_record_recharge_text.setEnabled(position == 0)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getCenterHost().setCenterTitle("充值记录")
        // The pages are nested fragments, so the child fragment manager owns them. The adapter is
        // attached only after onViewCreated has bound the pager.
        zc_recharge_record_viewpager.setAdapter(RecordAdapter(childFragmentManager))
    }

    private inner class RecordAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(pos: Int): Fragment {
            // Returns the instance already held in fragmentList, so each position maps to one
            // fixed fragment for this view.
            return fragmentList[pos]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    companion object {
        fun newInstance(): RechargeRecordFrag {
            val fragment = RechargeRecordFrag()
            return fragment
        }
    }
}
