/*
 * Record list screen that supplies load type 0 to BaseRecordFrag; newInstance returns a new
 * fragment.
 */
package com.ellelix.zcgamesdk.module.center.recharge

/**
 * 消费记录
 */
class ConsumeRecordFrag : BaseRecordFrag() {

    override fun loadType() = 0

    companion object {
        @JvmStatic
        fun newInstance() = ConsumeRecordFrag()
    }
}
