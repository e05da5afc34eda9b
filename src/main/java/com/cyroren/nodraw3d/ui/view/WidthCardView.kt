/*
 * A CardView that always measures itself square, using the resolved width for both sides. The
 * width is the parent's size when the mode is AT_MOST or EXACTLY, and 16dp when it is UNSPECIFIED.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import me.solvino.common.util.DensityUtils

class WidthCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs,defStyleAttr){
    private val fixedSize=DensityUtils.dp2px(16F)
    private fun resolveSquareSize(defaultSize: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return if (mode == MeasureSpec.AT_MOST||mode==MeasureSpec.EXACTLY)
            size
        else
            defaultSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super still measures the children with the original specs. The result is then replaced,
        // and the height spec is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width=resolveSquareSize(fixedSize,widthMeasureSpec)
        val height=width
        setMeasuredDimension(width,height)
    }
}
