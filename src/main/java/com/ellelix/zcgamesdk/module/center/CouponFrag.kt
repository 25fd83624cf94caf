package com.ellelix.zcgamesdk.module.center

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag

class CouponFrag : BaseCenterFrag() {

    companion object {
        @JvmStatic
        fun newInstance() = CouponFrag()
    }
}
