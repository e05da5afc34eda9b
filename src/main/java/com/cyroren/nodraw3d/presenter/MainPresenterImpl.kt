/*
 * Drives the main screen's subscription and menu actions on behalf of a MainContractView, whose
 * checkout object performs the billing calls. onViewReady installs the feedback, rate and
 * VIP-dialog callbacks on the view, starts an async subscription query and opens an event session,
 * which onViewStopped closes. The VIP dialog wires each plan button to a subscription flow and
 * queries current purchases to restore access. It also hands a SkuDetailsHandler to the price
 * query so the buttons get filled with prices. Purchase results pass through updatePurchaseState,
 * which sets the app-wide enabled flag from whether any purchase exists.
 */
package com.cyroren.nodraw3d.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.constant.SubscriptionConfig
import com.cyroren.nodraw3d.contract.MainContractView
import com.cyroren.nodraw3d.ui.view.UnlockDialog
import com.cyroren.nodraw3d.utils.Analytics
import com.cyroren.nodraw3d.utils.EmailSender
import com.no.draw.color.by.number.R
import me.solvino.common.base.AndroidScheduler
import me.solvino.common.base.mvp.BasePresenter
import me.solvino.common.util.DensityUtils
import app.utils.fromHtmlCompat
import kotlin.math.roundToInt

class MainPresenterImpl : BasePresenter<MainContractView, Any>() {

    /**
     * 更新订阅状态
     */
    private fun updatePurchaseState(purchases: List<Purchase>) = purchases.isNotEmpty().also {
        if (it) App.inst.setLxEnabled(true)
        else App.inst.setLxEnabled(false)
    }

    @SuppressLint("InflateParams")
    private fun showVipDialog() {
        val dialog = UnlockDialog(context)
        val vipView = LayoutInflater.from(context).inflate(R.layout.dlg_vip, null)
        dialog.setContentView(vipView)
        // On tablets the dialog width is 54% of the screen width, e.g. 1600 px gives 864 px, with
        // -2 passed as the height; other devices use the dialog's default size.
        if (!DensityUtils.isTablet()) dialog.setDefaultSize()
        else dialog.setSize((DensityUtils.getScreenWidth() * 0.54f).toInt(), -2)
        // close
        vipView.findViewById<AppCompatImageView>(com.cyroren.nodraw3d.R.id.vip_close).setOnClickListener(VipCloseListener(dialog))
        // 续费
        vipView.findViewById<AppCompatButton>(com.cyroren.nodraw3d.R.id.vip_week).setText(R.string.free_trial)
        // The dialog is shown before the price query starts because SkuDetailsHandler discards any
        // response that arrives while the dialog is not showing.
        dialog.show()
        // 设置回调
        contractView.proxyOnSubscribe = { dialog.dismiss() }
        // 查询当前订阅（一次加载）
        contractView.checkout.querySubscriptionsWithCallback { purchases ->
            if (updatePurchaseState(purchases)) {
                Toast.makeText(context, R.string.recovery_sub_success, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        }
        // 下订单
        vipView.findViewById<AppCompatButton>(com.cyroren.nodraw3d.R.id.vip_week).setOnClickListener {
            // Each plan button passes a fixed product id; the same three ids are matched in
            // SkuDetailsHandler when prices arrive, so renaming one needs both places changed.
            contractView.checkout.launchSubscriptionFlow(contractView as Activity, "weekly_subscription_2")
            Analytics.logEvent("CLICK_WEEK")
            contractView?.event?.clickWeek++
        }
        vipView.findViewById<AppCompatButton>(com.cyroren.nodraw3d.R.id.vip_month).setOnClickListener {
            contractView.checkout.launchSubscriptionFlow(contractView as Activity, "monthly_subscription_2")
            Analytics.logEvent("CLICK_MONTH")
            contractView?.event?.clickMonth++
        }
        vipView.findViewById<AppCompatButton>(com.cyroren.nodraw3d.R.id.vip_year).setOnClickListener {
            contractView.checkout.launchSubscriptionFlow(contractView as Activity, "yearly_subscription_2")
            Analytics.logEvent("CLICK_YEAR")
            contractView?.event?.clickYear++
        }
        // 查询所有的订单
        contractView.checkout.querySkuDetails(
            SubscriptionConfig.TYPES.toList(),
            SkuDetailsHandler(
                dialog, vipView.findViewById(com.cyroren.nodraw3d.R.id.vip_week),
                vipView.findViewById(com.cyroren.nodraw3d.R.id.vip_month),
                vipView.findViewById(com.cyroren.nodraw3d.R.id.vip_year)
            ),
            BillingClient.SkuType.SUBS
        )
        // 恢复订阅
        vipView.findViewById<AppCompatTextView>(com.cyroren.nodraw3d.R.id.vip_recovery).setOnClickListener {
            // Manual restore: queries purchases again and reports either success, closing the
            // dialog, or that no subscription exists.
            contractView.checkout.querySubscriptionsWithCallback { purchases ->
                if (updatePurchaseState(purchases)) {
                    Toast.makeText(context, R.string.recovery_sub_success, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(context, R.string.recovery_sub_not_exist, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // dismiss listener
        dialog.setOnDismissListener {
            contractView.resetOnSubscribe()
        }
    }

    /**
     * 绑定事件
     */
    private fun bindViewEvents() {
        // The email subject carries the package name, OS release and device model so each report
        // identifies the build and device.
        contractView.feedbackClickListener = {
            EmailSender.sendEmail(
                context, "support@app.example", "Feedback(${context.packageName}," +
                        "OS:${Build.VERSION.RELEASE},${Build.MODEL})", ""
            )
        }
        contractView.rateClickListener = {
            try {
                // The rate flag is saved before the store intent is launched, so it stays true
                // even when starting the activity throws and the catch branch runs.
                App.inst.getPrefs().edit().putBoolean("isRate", true).apply()
                val uri = Uri.parse("market://details?id=${App.inst.packageName}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
                Analytics.logEvent("ACTIVE_RATE")
            } catch (ex: Exception) {
                Log.e("MainPresenterImpl", "用户没有安装应用市场")
            }
        }
        contractView.gotoVipDialog = {
            showVipDialog()
        }
    }

    override fun onDestroy() {
        App.inst.release()
        super.onDestroy()
        contractView.checkout.release()
    }

    fun onViewReady() {
        bindViewEvents()
        // Subscriptions are queried at startup without a callback; the session started here is
        // ended by onViewStopped.
        contractView.checkout.querySubscriptionsAsync()
        contractView.event.startSession()
    }

    fun onViewStopped() {
        contractView.event.endSession()
    }

    /**
     * Closing via the X goes through dismiss, so the dialog's dismiss listener still resets the
     * subscribe callback.
     */
    private class VipCloseListener(private val dialog: UnlockDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Fills the VIP dialog's plan buttons from a subscription detail query. The dialog reference
     * is nullable so it can be dropped once the dialog is gone or the query fails, and needsRetry
     * allows exactly one requery after a service disconnect.
     */
    inner class SkuDetailsHandler(
        private var dialog: Dialog?, // 持有的对象
        private val weekButton: Button, private val monthButton: Button, private val yearButton: Button,
        private var needsRetry: Boolean = true
    ) : SkuDetailsResponseListener {
        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
            // 已经死亡了
            if (dialog == null || dialog!!.isShowing.not()) {
                dialog = null
                return
            }
            when (responseCode) {
                // First disconnect: clears needsRetry and resubmits this same handler via
                // querySkuDetailsWhenReady; a second disconnect releases the dialog and stops.
                BillingClient.BillingResponse.SERVICE_DISCONNECTED -> { // 断开链接，重试查询
                    if (needsRetry.not()) {
                        dialog = null
                        return
                    }
                    needsRetry = false
                    contractView.checkout.querySkuDetailsWhenReady(
                        SubscriptionConfig.TYPES.toList(),
                        this,
                        BillingClient.SkuType.SUBS
                    )
                }
                BillingClient.BillingResponse.OK -> {
                    // A successful response with no list leaves the buttons' existing texts
                    // unchanged.
                    if (skuDetailsList == null) return
                    // 渲染价格
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // The yearly text needs the monthly price, and the loop handles month and
                        // year in whatever order the list gives them, so whichever comes second
                        // completes the yearly text. monthPrice stays -1.0 until the monthly entry
                        // is seen.
                        var year: SkuDetails? = null
                        var monthPrice = -1.0
                        for (o in skuDetailsList) {
                            // Entries with a null sku are skipped.
                            when (o.sku ?: continue) {
                                "weekly_subscription_2" -> {
                                    weekButton.text = fromHtmlCompat(String.format(context.getString(R.string.trial_week_for), o.price))
                                }
                                "monthly_subscription_2" -> {
                                    monthButton.text = String.format(context.getString(R.string.month_for), o.price)
                                    // priceAmountMicros is in millionths, so 4990000 becomes 4.99.
                                    monthPrice = o.priceAmountMicros.toDouble() / 1000000
                                    // The yearly entry came first and showed its plain price; it
                                    // is rewritten now that the monthly price is known.
                                    if (year != null) {
                                        setYearPriceText(year.price, monthPrice)
                                    }
                                }
                                "yearly_subscription_2" -> {
                                    // If the monthly price is already known the yearly text
                                    // includes the comparison price right away; otherwise the
                                    // plain price is shown and the entry is kept for the monthly
                                    // branch.
                                    if (monthPrice > 0) {
                                        setYearPriceText(o.price, monthPrice)
                                    } else {
                                        yearButton.text = String.format(context.getString(R.string.year_for), o.price)
                                    }
                                    year = o
                                }
                            }
                        }
                    } else {
                        // Same rendering as above, posted so it runs on the main thread.
                        AndroidScheduler.mainHandler.post {
                            var year: SkuDetails? = null
                            var monthPrice = -1.0
                            for (o in skuDetailsList) {
                                when (o.sku ?: continue) {
                                    "weekly_subscription_2" -> {
                                        weekButton.text = fromHtmlCompat(String.format(context.getString(R.string.trial_week_for), o.price))
                                    }
                                    "monthly_subscription_2" -> {
                                        monthButton.text = String.format(context.getString(R.string.month_for), o.price)
                                        monthPrice = o.priceAmountMicros.toDouble() / 1000000
                                        if (year != null) {
                                            setYearPriceText(year.price, monthPrice)
                                        }
                                    }
                                    "yearly_subscription_2" -> {
                                        if (monthPrice > 0) {
                                            setYearPriceText(o.price, monthPrice)
                                        } else {
                                            yearButton.text = String.format(context.getString(R.string.year_for), o.price)
                                        }
                                        year = o
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Any other response code releases the dialog without changing the buttons.
                    dialog = null
                }
            }
        }

        // 年费价格后附上按月价×12 计算的原价，并加删除线
        private fun setYearPriceText(price: String, monthPrice: Double) {
            try {
                // Rounds twelve monthly payments to three decimals: 4.99 × 12 × 1000 rounds to
                // 59880, giving 59.88, which keeps floating-point tails out of the text.
                val twelveMonthsPrice = ((monthPrice * 12 * 1000).roundToInt().toDouble() / 1000.0)
                val priceText = context.getString(R.string.year_for).let { format ->
                    val formatted = String.format(format, "$price(\$${twelveMonthsPrice})")
                    val dest = SpannableString(formatted)
                    val index = format.indexOf("%s")
                    // The strike starts after the price and the opening parenthesis, at the "%s"
                    // position in the format plus the price length plus one. It ends one character
                    // before the string's end, so the last character stays unstruck; with a format
                    // ending in "%s" that is the closing parenthesis.
                    val startIndex = index + price.length + 1
                    val endIndex = dest.length - 1
                    //setStyle
                    dest.setSpan(StrikethroughSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    dest
                }
                yearButton.text = priceText
            } catch (ex: Exception) {
                yearButton.text = String.format(context.getString(R.string.year_for), price)
                ex.printStackTrace()
            }
        }
    }
}
