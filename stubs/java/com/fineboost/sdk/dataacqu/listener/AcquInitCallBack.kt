// Stand-in for the YF data-acquisition SDK's init callback (an analytics service).
package com.fineboost.sdk.dataacqu.listener

interface AcquInitCallBack {
    fun onInitSuccess()
    fun onInitFailed(errorMsg: String)
}
