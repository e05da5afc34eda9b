/*
 * Opens a mail composer for one recipient through an ACTION_SENDTO mailto intent, with the subject
 * and the body passed as extras.
 */
package com.cyroren.nodraw3d.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.no.draw.color.by.number.R

object EmailSender {
    fun sendEmail(context: Context, to: String, subject: String, body: String) {
        val pm = context.packageManager
        val uri = Uri.parse("mailto:$to")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        val infos = pm.queryIntentActivities(intent, 0)
        // When no activity handles mailto, a toast is shown instead.
        if (infos.isEmpty()) {
            Toast.makeText(context, "E-Mail application not installed.", Toast.LENGTH_SHORT).show()
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            // With exactly one handler, that activity starts directly. With several, the user
            // picks one from a chooser.
            if (infos.size == 1)
                context.startActivity(intent)
            else context.startActivity(Intent.createChooser(intent, context.getString(R.string.select_e_mail_app)))
        }
    }
}
