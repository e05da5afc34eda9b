package com.cyroren.nodraw3d.contract

import android.app.Activity
import billing.BillingClient
import com.cyroren.nodraw3d.bean.TopicEntity
import com.unity3d.player.UnityPlayer
import common.EventHub

/**
 * What the fragments, presenters, the click and unlock flows and Unity's callback need from the
 * host activity.
 */
interface MainContractView {
    val event: EventHub.EventHubBuilder
    val parentActivity: Activity
    val unityPlayer: UnityPlayer?
    val checkout: BillingClient
    var proxyOnSubscribe: () -> Unit
    var rateClickListener: () -> Unit
    var feedbackClickListener: () -> Unit
    var proxyRefresh: () -> Unit
    var gotoVipDialog: () -> Unit

    fun gotoTopicsFragment(topic: TopicEntity)

    /**
     * The isTemp default applies to Kotlin callers only; Java callers must pass all three
     * arguments.
     */
    fun gotoGameView(mapId: Int, saveId: Int, isTemp: Boolean = true)

    fun isFinishOneWork(): Boolean

    fun resetOnSubscribe()
}
