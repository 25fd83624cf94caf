package com.ellelix.zcgamesdk.module.center

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag

class GiftFrag : BaseCenterFrag() {

    companion object {
        @JvmStatic
        fun newInstance() = GiftFrag()
    }
}
