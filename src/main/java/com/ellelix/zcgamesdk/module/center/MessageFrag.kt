package com.ellelix.zcgamesdk.module.center

import com.ellelix.zcgamesdk.module.base.BaseCenterFrag

class MessageFrag : BaseCenterFrag() {

    companion object {
        @JvmStatic
        fun newInstance() = MessageFrag()
    }
}
