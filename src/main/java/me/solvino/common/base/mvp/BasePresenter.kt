/*
 * Abstract subclass of Presenter that adds no members of its own.
 */
package me.solvino.common.base.mvp

abstract class BasePresenter<V : Any, M> : Presenter<V, M>()
