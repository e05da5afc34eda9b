/*
 * Singleton click listener that looks up a wrapper for the clicked view's context and calls
 * backPressed on it, doing nothing when the lookup returns null.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.view.View
import app.core.ContextWrapperUtils

internal class GoBackClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View) {
        ContextWrapperUtils.from(v.context)?.backPressed()
    }
    companion object{ val instance : GoBackClickListener by lazy { GoBackClickListener() } }
}
