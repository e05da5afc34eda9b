package app.dialog

import android.content.Context
import android.text.Spannable
import android.text.style.URLSpan
import android.widget.TextView
import com.cyroren.nodraw3d.ui.action.UserInformationStatementDialog
import com.no.draw.color.by.number.R

/** The privacy consent dialog (UserInformationStatementDialog), with its links mapped. */
object PrivacyDialog {
    class Builder(private val context: Context) {
        private var mapper: ((URLSpan) -> URLSpan)? = null
        private var acceptAction: () -> Unit = {}

        fun setUrlSpanMapper(mapper: (URLSpan) -> URLSpan) = apply { this.mapper = mapper }

        fun setOnAcceptListener(onAccept: () -> Unit) = apply { acceptAction = onAccept }

        fun show() {
            val dialog = UserInformationStatementDialog(context, object : UserInformationStatementDialog.AcceptCallback {
                override fun onAccept() = acceptAction()
            })
            dialog.show()
            val mapSpan = mapper ?: return
            val footer = dialog.findViewById<TextView>(R.id.dpp_footer) ?: return
            val text = footer.text as? Spannable ?: return
            for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(mapSpan(span), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
