/*
 * Shows a message dialog that only its buttons can close. The builder reads age and IAP from the
 * Bundle, or writes the current defaults into it when they are missing. initViews then formats the
 * chosen string with the age and renders it as HTML with clickable links.
 */
package app.dialog

import analytics.Analytics
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.R
import dialog.BaseDialogBuilder
import dialog.DialogHostFragment
import dialog.DialogTypes

class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.b),
    View.OnClickListener {

    private var iap = false

    private var presenter: DialogHostFragment? = null

    /**
     * Formatted into the message string, and stays 8 unless the bundle supplies Age.
     */
    private var age = 8

    private fun initViews() {
        setContentView(R.layout.i)
        findViewById<View>(R.id.p)?.setOnClickListener(this)
        findViewById<View>(R.id.j)?.setOnClickListener(this)
        // Outside touches cannot dismiss it either, so views p and j are the only way out.
        setCanceledOnTouchOutside(false)
        // Consume every key event so the back key cannot close the dialog.
        setOnKeyListener { _, _, _ -> true }

        findViewById<View>(R.id.u).let {
            val textView = it as TextView
            textView.movementMethod = LinkMovementMethod.getInstance()

            // iap picks one of two strings, and each is formatted with age, e.g. 8 by default.
            val resId = if (iap) R.string.q else R.string.p
            val text = context.resources.getString(resId, age)
            textView.text = buildHtmlText(text) as SpannableStringBuilder
        }
    }

    /**
     * API 24 and up need an explicit mode flag, while older releases only have the one-argument
     * form.
     */
    private fun buildHtmlText(html: String): CharSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    else
        Html.fromHtml(html)

    override fun onClick(v: View?) {
        // Both buttons share this handler, and without a presenter the dialog dismisses itself.
        presenter?.dismissSafely() ?: run { dismiss() }
    }

    class SchoolAgeBuilder(private val context: Context) : BaseDialogBuilder(
        context,
        DialogTypes.schoolAgeDialog()
    ) {

        override fun notifyShown(show: Boolean, dialog: Dialog) {
            if (!show) {
                Analytics.getInstance()
                    .logEvent(
                        context,
                        "popup_window",
                        mapOf(Pair("popup_id", "schoolAge"))
                    )
            }
            super.notifyShown(show, dialog)
        }

        override fun createDialog(bundle: Bundle): Dialog {
            return SchoolAgeDialog(context).apply {
                // After these blocks the bundle always holds Age and IAP, e.g. Age=8 and IAP=false
                // when both were absent.
                if (bundle.containsKey("Age")) {
                    age = bundle.getInt("Age", 8)
                } else {
                    bundle.putInt("Age", age)
                }
                if (bundle.containsKey("IAP")) {
                    iap = bundle.getBoolean("IAP", false)
                } else {
                    bundle.putBoolean("IAP", iap)
                }

                // Must follow the bundle reads because the text is formatted from age and iap.
                initViews()
            }
        }

        override fun setDismissListener(listener: DialogInterface.OnDismissListener): SchoolAgeBuilder {
            super.setDismissListener(listener)
            return this
        }
    }
}
