/*
 * Shows an about screen with a back button and a contact button that opens a feedback email. The
 * back click goes through ContextWrapperUtils to the host's back handling. The contact click
 * builds a subject from the OS release, device model and the app's version code, which
 * getVersionCode reads from PackageManager.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.no.draw.color.by.number.R
import app.core.ContextWrapperUtils
import me.solvino.common.base.mvp.Presenter
import com.cyroren.nodraw3d.utils.EmailSender

class AboutFragment : BaseFragment<Presenter<*, *>>() {

    /**
     * A stateless listener shared by every instance; it reads the context from the clicked view
     * instead of holding a fragment reference.
     */
    private object BackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            ContextWrapperUtils.from(v.context)?.backPressed()
        }
    }

    companion object Factory {
        fun newInstance(): AboutFragment = AboutFragment()
    }

    /**
     * Any lookup failure is printed and becomes null, which getVersionCode turns into 0.
     */
    private fun findPackageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * Returns 0 when the fragment is detached or the package info cannot be read.
     */
    private fun getVersionCode(): Int {
        val context = context ?: return 0
        val packageInfo = findPackageInfo(context) ?: return 0
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up the Long version code is narrowed to Int, keeping only its low 32
            // bits.
            packageInfo.longVersionCode.toInt()
        } else {
            @Suppress("DEPRECATION") packageInfo.versionCode
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The super call registers this fragment with the fragment stack and must stay.
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_about, container, false)
        v.findViewById<AppCompatImageView>(R.id.go_back).setOnClickListener(BackClickListener)
        v.findViewById<AppCompatButton>(R.id.aboutContactUs).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The context is read at click time, so a click after detach sends nothing.
                val context = context
                if (null != context) contactUs(context)
            }
        })
        return v
    }

    fun contactUs(context: Context) {
        // Example subject: "Feedback(No.Draw 3D, OS:13, model:X1, ver:42)"; the parenthesis opened
        // here is closed after the version code.
        val version = "(No.Draw 3D, OS:" + Build.VERSION.RELEASE + ", model:" + Build.MODEL
        EmailSender.sendEmail(
            context, "support@mail.example",
            "Feedback$version, ver:" + getVersionCode() + ")", ""
        )
    }
}
