package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.core.text.HtmlCompat
import com.no.draw.color.by.number.R
import dialog.BaseDialogBuilder
import dialog.DialogHostFragment
import dialog.DialogTypes

/** A dialog type's notice: its message and OK. */
open class NoticeBuilder(
    context: Context,
    type: DialogHostFragment.DialogType,
    private val message: CharSequence
) : BaseDialogBuilder(context, type) {
    /**
     * arguments are not read: the message is fixed when the builder is created. OK has no
     * listener, so it only closes the dialog.
     */
    override fun createDialog(arguments: Bundle): Dialog = AlertDialog.Builder(getContext())
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .create()
}

/** The network-error notice (DialogTypes.networkErrorDialog). */
object NetworkErrorDialog {
    /**
     * getText keeps any styling in the string resource. The text is read in the language in effect
     * when the builder is created.
     */
    class NetworkErrorDialogBuilder(context: Context) :
        NoticeBuilder(context, DialogTypes.networkErrorDialog(), context.getText(R.string.network_error))
}

/** The health-tips popup (DialogTypes.healthTipsDialog). */
object PopupDialog {
    class PopupDialogBuilder(context: Context) :
        NoticeBuilder(context, DialogTypes.healthTipsDialog(), context.getText(R.string.health_tips))
}

/** Asks to confirm leaving when the policies are not accepted, with their links (DialogTypes.exitConfirmPolicyDialog). */
object LinkDialog {
    /**
     * FROM_HTML_MODE_LEGACY turns the footer's markup into spans, including its links.
     */
    class LinkDialogBuilder(context: Context) : NoticeBuilder(
        context, DialogTypes.exitConfirmPolicyDialog(),
        HtmlCompat.fromHtml(context.getString(R.string.dpp_footer), HtmlCompat.FROM_HTML_MODE_LEGACY)
    )
}

/** Asks to confirm leaving the game (DialogTypes.exitConfirmDialog). */
object AuthDialog {
    /**
     * The message is the exit tip, with OK as the only button.
     */
    class AuthDialogBuilder(context: Context) :
        NoticeBuilder(context, DialogTypes.exitConfirmDialog(), context.getText(R.string.exit_tip_text))
}

/** The real-name verification notice (DialogTypes.realNameAuthDialog). */
object RealNameAuthDialog {
    /**
     * ReportDialogBuilder builds the real-name notice.
     */
    class ReportDialogBuilder(context: Context) :
        NoticeBuilder(context, DialogTypes.realNameAuthDialog(), context.getText(R.string.real_name_auth))
}
