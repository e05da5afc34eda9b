/*
 * A vertical two-part card: a top label sized to its text with 4dp vertical padding, and a bottom
 * label that fills the rest. Both show centered white 16sp text on their own rounded backgrounds,
 * over a base button background. Callers set the text through the two public views.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.no.draw.color.by.number.R
import me.solvino.common.util.DensityUtils

class HotCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?=null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs,defStyleAttr){
    val topTextView = AppCompatTextView(context)
    val bottomTextView = AppCompatTextView(context)
    init {
        orientation=VERTICAL
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the bottom view takes the height left
        // below the top one.
        addView(topTextView, LayoutParams(-1,-2))
        addView(bottomTextView, LayoutParams(-1,-1))
        topTextView.setBackgroundResource(R.drawable.bg_round_vip_top_btn)
        bottomTextView.setBackgroundResource(R.drawable.bg_round_vip_bottom_btn)
        bottomTextView.setTextColor(Color.WHITE)
        topTextView.textSize=16f
        topTextView.gravity= Gravity.CENTER
        bottomTextView.gravity= Gravity.CENTER
        bottomTextView.textSize=16f
        topTextView.setTextColor(Color.WHITE)
        val padding=DensityUtils.dp2px(4F)
        topTextView.setPadding(0,padding,0,padding)
        setBackgroundResource(R.drawable.bg_btn_normal)
    }
}
