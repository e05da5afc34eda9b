package com.cyroren.nodraw3d.ui.fragment

import android.view.View
import me.solvino.common.base.Navigator

/**
 * Stateless, so one lazily created instance is shared by every back button.
 */
internal class GoBackClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View) = Navigator.from(v.context).goBack()
    companion object{ val instance : GoBackClickListener by lazy { GoBackClickListener() } }
}
