/*
 * Shows policy text as HTML in a WebView inside a dialog. The nested builder copies optional
 * Bundle values into the settings store and only then inflates the layout, so the HTML built from
 * the store reflects them.
 */
package app.dialog

import analytics.Analytics
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.policy.R
import policy.Constants
import dialog.BaseDialogBuilder
import dialog.DialogHostFragment
import dialog.DialogTypes

class PolicyContentDialog private constructor(context: Context) : Dialog(context, R.style.a) {

    private var hostFragment: DialogHostFragment? = null

    /**
     * createDialog writes into this store, and initContent reads it back through buildHtml.
     */
    private val settings = Constants.policyStore(context)

    private fun initContent() {
        setContentView(R.layout.a)
        // When hostFragment is null, the elvis falls back to dismissing the dialog directly.
        findViewById<View>(R.id.j)?.setOnClickListener { hostFragment?.dismissSafely() ?: dismiss() }
        // No base or history URL is given, and the markup is declared as UTF-8 HTML.
        findViewById<WebView>(R.id.k).loadDataWithBaseURL(
            null,
            settings.buildHtml(),
            "text/html",
            "UTF-8",
            null
        )
    }

    class PolicyContentBuilder(private val context: Context) : BaseDialogBuilder(
        context,
        DialogTypes.policyContentDialog()
    ) {

        /**
         * The analytics event is logged only when show is false, and the base class is notified
         * either way.
         */
        override fun notifyShown(show: Boolean, dialog: Dialog) {
            if (!show) {
                Analytics.getInstance()
                    .logEvent(
                        context,
                        "popup_window",
                        mapOf(Pair("popup_id", "PolicyContent"))
                    )
            }
            super.notifyShown(show, dialog)
        }

        override fun createDialog(bundle: Bundle): Dialog {
            return PolicyContentDialog(context).apply {
                // A setting changes only when its key is present, so absent keys leave the store's
                // current values.
                if (bundle.containsKey("PolicyTextColor")) {
                    settings.setTextColor(bundle.getInt("PolicyTextColor", 0x3D3D3D))
                }
                if (bundle.containsKey("PolicyBgColor")) {
                    settings.setBackgroundColor(bundle.getInt("PolicyBgColor", -1))
                }
                if (bundle.containsKey("PolicyAccount")) {
                    val accountId = bundle.getInt("PolicyAccount", 0)
                    // An id that matches no AccountType constant is ignored.
                    enumValues<Constants.AccountType>().find { it.id == accountId }?.let {
                        settings.setAccount(
                            it
                        )
                    }
                }
                // Account and email must both be present; the CN flag is optional and counts as
                // false when missing.
                if (bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
                    val account: String = bundle.getString("PolicyCustomAccount", "")
                    val email: String = bundle.getString("PolicyEmail", "")
                    val isCnAccount = bundle.getBoolean("PolicyIsCNAccount", false)
                    settings.setCustomAccount(
                        account,
                        email,
                        isCnAccount
                    )
                }
                if (bundle.containsKey("PolicyContentType")) {
                    settings.setVariant(bundle.getInt("PolicyContentType", 1))
                }

                // Runs last because the HTML is built from the settings written above.
                initContent()
            }
        }

        override fun setDismissListener(listener: DialogInterface.OnDismissListener): PolicyContentBuilder {
            super.setDismissListener(listener)
            return this
        }
    }
}
