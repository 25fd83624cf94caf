package com.ellelix.zcgamesdk.module.center.recharge

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag

class RechargeFrag : BaseCenterFrag() {

    companion object {
        @JvmStatic
        fun newInstance() = RechargeFrag()
    }
}
