package com.ellelix.zcgamesdk.module.center

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag

class ManageSubAccountFrag : BaseCenterFrag() {

    companion object {
        @JvmStatic
        fun newInstance() = ManageSubAccountFrag()
    }
}
