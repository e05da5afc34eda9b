/*
 * Shows a bundled HTML page from the app's assets in a full-screen, undimmed dialog with a title
 * and a close button. The two public launchers pass an asset file name to show, which stores it in
 * the fragment arguments. onCreate reads the name back, onCreateView loads it into the WebView and
 * picks the title, and onStart stretches the window to full screen.
 */
package com.cyroren.nodraw3d.ui.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.no.draw.color.by.number.R

class UserLicenseDialog : DialogFragment(), View.OnClickListener {

    /**
     * 页面路径
     */
    private var pageName: String? = null

    /**
     * Shows the license dialogs.
     */
    companion object Launcher {

        /**
         * 为指定的`FragmentActivity`展示对应的协议
         *
         * @param activity 显式对应协议的Activity
         * @param page 页面路径
         */
        private fun show(activity: FragmentActivity, page: String) {
            val manager = activity.supportFragmentManager
            val transition = manager.beginTransaction()
            // Only one dialog exists at a time: if a fragment tagged "UserLicenseDialog" is
            // already present, the call does nothing, so a double tap does not stack two dialogs.
            if (null == manager.findFragmentByTag("UserLicenseDialog")) {
                val dialogFragment =
                    UserLicenseDialog()
                // pageName travels as a fragment argument, so a dialog recreated by the system
                // loads the same page.
                dialogFragment.arguments = Bundle().apply { putString("pageName", page) }
                dialogFragment.show(transition, "UserLicenseDialog")
                // Commits the show at once, so a second call arriving right after finds the tag
                // and returns.
                manager.executePendingTransactions()
            }
        }

        /**
         * 展示隐私策略
         *
         * @param activity 显式隐私策略的Activity
         */
        fun showPrivacyPolicy(activity: FragmentActivity) {
            show(activity, "privacypolicy.html")
        }

        /**
         * 展示服务条款
         *
         * @param activity 显式服务条款的Activity
         */
        fun showTermsOfService(activity: FragmentActivity) {
            show(activity, "termsofservice.html")
        }
    }

    /**
     * The close icon is the only view given this listener, so any click on it dismisses the
     * dialog.
     */
    override fun onClick(v: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the dialog was created without going through show; onCreateView then loads no
        // page.
        pageName = arguments?.getString("pageName")
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.RateDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dlg_user_license, container, false)
        val assets = pageName
        if (null != assets) (v.findViewById<View>(R.id.html_web_view) as WebView).loadUrl("file:///android_asset/$assets")
        v.findViewById<AppCompatImageView>(R.id.dlg_close).setOnClickListener(this)
        // Any other page name, including null, gets the terms of service title.
        if (pageName == "privacypolicy.html") {
            val tv = v.findViewById<TextView>(R.id.dlg_title)
            tv.setText(R.string.privacy_policy)
        } else {
            val tv = v.findViewById<TextView>(R.id.dlg_title)
            tv.setText(R.string.term_of_service)
        }
        dialog?.window?.apply {
            setWindowAnimations(R.style.EmptyAnimDlgAnim)
            setDimAmount(0f)
        }

        return v
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The dialog window is shown by onStart, so this size replaces the default dialog
            // size.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
