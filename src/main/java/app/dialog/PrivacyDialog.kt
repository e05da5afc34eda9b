/*
 * Builds the privacy consent dialog for the dialog host, and can also show it directly with its
 * footer links rewritten. setUrlSpanMapper and setOnAcceptListener configure the builder, and
 * buildDialog creates a UserInformationStatementDialog. show() builds and shows the dialog, then
 * swaps each URLSpan in the footer for the mapper's result.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.style.URLSpan
import android.widget.TextView
import com.cyroren.nodraw3d.ui.action.UserInformationStatementDialog
import com.no.draw.color.by.number.R
import dialog.DialogHostFragment

/**
 * The privacy consent dialog (UserInformationStatementDialog), with its links mapped. It is also the
 * builder of the dialog types' privacy type, which keeps no state.
 */
object PrivacyDialog {
    class Builder(private val context: Context) : DialogHostFragment.DialogBuilder {
        private var mapper: ((URLSpan) -> URLSpan)? = null
        /**
         * If no listener is set, accepting does nothing.
         */
        private var acceptAction: () -> Unit = {}

        fun setUrlSpanMapper(mapper: (URLSpan) -> URLSpan) = apply { this.mapper = mapper }

        fun setOnAcceptListener(onAccept: () -> Unit) = apply { acceptAction = onAccept }

        /**
         * Each call creates a new dialog. The callback reads acceptAction only when accept fires,
         * so a listener set after building still applies.
         */
        override fun buildDialog(): Dialog =
            UserInformationStatementDialog(context, object : UserInformationStatementDialog.AcceptCallback {
                override fun onAccept() = acceptAction()
            })

        /**
         * Nothing is saved, and restoreState reports false, so the builder carries no state
         * through the host.
         */
        override fun saveState(): Bundle? = null

        override fun notifyDismissed(stateSaved: Boolean, dialog: DialogInterface) {}

        override fun notifyShown(stateSaved: Boolean, dialog: Dialog) {}

        override fun restoreState(savedInstanceState: Bundle?) = false

        fun show() {
            val dialog = buildDialog()
            dialog.show()
            // The footer is looked up after show(), when the dialog has its content. With no
            // mapper, no footer view, or footer text that is not Spannable, the links are left as
            // they are.
            val mapSpan = mapper ?: return
            val footer = dialog.findViewById<TextView>(R.id.dpp_footer) ?: return
            val text = footer.text as? Spannable ?: return
            for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                // Each span is removed and its mapped replacement is set on the same range, so the
                // link text stays and only the span object changes.
                text.removeSpan(span)
                text.setSpan(mapSpan(span), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
