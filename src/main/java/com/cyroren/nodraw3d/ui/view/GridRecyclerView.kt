/*
 * A vertical grid RecyclerView whose column count is fixed once, at construction, by
 * DensityUtils.isLargeScreen.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.solvino.common.util.DensityUtils

/**
 * RecyclerView with @GridLayoutManager
 */
@Suppress("MemberVisibilityCanBePrivate")
open class GridRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    /**
     * Column count: 3 on large screens, 2 otherwise.
     */
    val grid: Int = if (DensityUtils.isLargeScreen()) 3 else 2

    protected val mgr: GridLayoutManager

    /**
     * grid is declared and set above this block, so its value is ready when the layout manager is
     * built here.
     */
    init {
        mgr = GridLayoutManager(context, grid, GridLayoutManager.VERTICAL, false)
        layoutManager = mgr
    }
}
