/*
 * PolicyStore is a chained builder in which each setter returns the store. buildHtml reads the
 * chosen asset page and adds a publisher and contact paragraph before the closing body tag, plus
 * an optional color style block before the opening one.
 */
package policy

import android.app.Activity
import android.content.Context
import app.dialog.PrivacyDialog

/** The policy texts (assets privacypolicy.html and termsofservice.html) and their publisher. */
object Constants {
    enum class AccountType(val id: Int, val publisher: String) {
        GP_IXTAFEN(1, "the app's publisher"),
        MAINLAND_CHINA(2, "the app's publisher in mainland China")
    }

    class PolicyStore(private val context: Context) {
        private var variant = 1
        private var account = AccountType.GP_IXTAFEN
        private var customAccount: String? = null
        private var email: String? = null
        private var textColor: Int? = null
        private var backgroundColor: Int? = null

        /** 1 is the privacy policy, 2 the terms of service. */
        fun setVariant(variant: Int) = apply { this.variant = variant }

        fun setAccount(account: AccountType) = apply { this.account = account }

        fun setTextColor(color: Int) = apply { textColor = color }

        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun setCustomAccount(account: String, email: String, mainland: Boolean) = apply {
            customAccount = account
            this.email = email
            // Only the account type changes here; the publisher shown still comes from
            // customAccount, which buildHtml prefers.
            if (mainland) this.account = AccountType.MAINLAND_CHINA
        }

        /** The policy page, naming who publishes the app and how to reach them. */
        fun buildHtml(): String {
            // Any variant other than 1 gives the terms of service.
            val page = if (variant == 1) "privacypolicy.html" else "termsofservice.html"
            val html = context.assets.open(page).use { it.readBytes().toString(Charsets.UTF_8) }
            val contact = "<p>Published by ${customAccount ?: account.publisher}. Contact: ${email ?: "support@mail.example"}</p>"
            val colors = listOfNotNull(textColor?.let { "color:${css(it)}" }, backgroundColor?.let { "background:${css(it)}" })
            val style = if (colors.isEmpty()) "" else "<style>body{${colors.joinToString(";")}}</style>\n"
            // Both replacements hit every match, and a page without body tags comes back with
            // neither addition.
            return html.replace("</body>", "$contact\n</body>").replace("<body", "$style<body")
        }

        /**
         * Drops the alpha byte, so 0xFF336699 becomes #336699.
         */
        private fun css(color: Int) = String.format("#%06X", color and 0xFFFFFF)
    }

    /**
     * Gives a new store on each call, starting with variant 1 and the default account.
     */
    fun policyStore(context: Context) = PolicyStore(context)

    fun privacyBuilder(activity: Activity) = PrivacyDialog.Builder(activity)
}
