/*
 * A themed dialog with a transparent window background. Every content setter goes through
 * setContentView, which resets the window to the default width each time.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.no.draw.color.by.number.R
import me.solvino.common.util.DensityUtils

/** A dialog that shows one content view, 80% of the screen wide (56% on tablets) unless sized. */
class UnlockDialog(context: Context) : AppCompatDialog(context, R.style.UnlockDialog) {
    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setContent(view: View) = setContentView(view)

    fun setDialogView(view: View) = setContentView(view)

    fun setSize(width: Int, height: Int) {
        window?.setLayout(width, height)
    }

    /**
     * On a phone 1080 pixels wide, the window becomes 864 wide. On a tablet of that width it
     * becomes 604, because 1080 × 0.56 = 604.8 is truncated.
     */
    fun setDefaultSize() {
        setSize(
            (DensityUtils.getScreenWidth() * if (DensityUtils.isTablet()) 0.56f else 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        setDefaultSize()
    }
}
