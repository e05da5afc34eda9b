/*
 * Shows a modal statement dialog that the user must accept before going on. Accept dismisses it
 * and notifies the callback, and exit dismisses it and ends the process. Back and search keys are
 * consumed and outside touches are ignored, so the two buttons are the only way out. The footer is
 * rendered as HTML with clickable links, and the statement as HTML that scrolls inside its own
 * view.
 */
package com.cyroren.nodraw3d.ui.action

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.text.HtmlCompat

import com.no.draw.color.by.number.R

import me.solvino.common.util.DensityUtils

class UserInformationStatementDialog(context: Context, private val callback: AcceptCallback) :
    AppCompatDialog(context, R.style.RateDialog), DialogInterface.OnKeyListener, View.OnClickListener {


    /**
     * The dialog is dismissed before either action, so the callback runs with the dialog already
     * closed.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.dpp_accept -> {
                dismiss()
                callback.onAccept()
            }
            R.id.dpp_exit -> {
                dismiss()
                // exit(0) ends the whole process immediately, not just this dialog or activity.
                Runtime.getRuntime().exit(0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_private_policy)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this)
        // The !! throws if the layout lacks this view. The fixed host prefix in the footer string
        // is replaced with one built from the app's package name before the HTML is parsed.
        // Because the pattern is a regex, its dots match any character.
        findViewById<TextView?>(R.id.dpp_footer)!!.let { f ->
            val text = context.resources.getString(R.string.dpp_footer)
            @Suppress("DEPRECATION") val html = HtmlCompat.fromHtml(text.replace("ew://ixtafen.com".toRegex(), "ew://${context.packageName}"), HtmlCompat.FROM_HTML_MODE_LEGACY) as SpannableStringBuilder
            f.setText(html)
            f.movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<TextView?>(R.id.dpp_statement)!!.let { s ->
            @Suppress("DEPRECATION") val html = HtmlCompat.fromHtml(
                context.resources.getString(R.string.statement), HtmlCompat.FROM_HTML_MODE_LEGACY) as SpannableStringBuilder
            // ScrollingMovementMethod lets a long statement scroll inside the TextView instead of
            // stretching the dialog.
            s.movementMethod = ScrollingMovementMethod.getInstance()
            s.text = html
        }
        findViewById<View>(R.id.dpp_accept)?.setOnClickListener(this)
        findViewById<View>(R.id.dpp_exit)?.setOnClickListener(this)
        // Tablets get a fixed 350 dp, converted to pixels. Other devices get 85% of the screen
        // width, for example 1080 px gives 918 px. The height wraps the content.
        window?.apply {
            setLayout(if (DensityUtils.isTablet()) DensityUtils.dp2px(350f) else (DensityUtils.getScreenWidth(this) * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Returning true consumes back and search, so the dialog cannot be closed by keys. All other
     * keys pass through.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean =
        (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)

    interface AcceptCallback {
        fun onAccept()
    }
}
