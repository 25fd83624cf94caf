/*
 * Record list screen that supplies load type 1 to BaseRecordFrag; newInstance returns a new
 * fragment.
 */
package com.ellelix.zcgamesdk.module.center.recharge

/**
 * 充值记录
 */
class IncomeRecordFrag : BaseRecordFrag() {

    override fun loadType() = 1

    companion object {
        @JvmStatic
        fun newInstance() = IncomeRecordFrag()
    }
}
