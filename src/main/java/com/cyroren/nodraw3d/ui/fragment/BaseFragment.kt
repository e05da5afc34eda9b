package com.cyroren.nodraw3d.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.core.ContextWrapperUtils
import me.solvino.common.base.mvp.Presenter

open class BaseFragment<P : Presenter<*, *>> : Fragment() {

    lateinit var presenter: P

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration with the fragment stack is tied to the view lifetime; subclasses must call super so
        // every attach is paired with the detach below.
        context?.let {
            ContextWrapperUtils.from(it)?.push(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @CallSuper
    override fun onDestroyView() {
        // Detaches before super while context is still available; skipped when it is null.
        context?.let {
            ContextWrapperUtils.from(it)?.remove(this)
        }
        super.onDestroyView()
    }
}
