/*
 * Builds a Dialog for a DialogType and shows it through a DialogHostFragment, or as a bare Dialog
 * when the context is not a FragmentActivity. The host fragment drives this builder:
 * onCreateDialog calls buildDialog, onStart calls notifyShown, onDismiss calls notifyDismissed,
 * and onSaveInstanceState calls saveState. Listeners are kept in the type's savedObjects rather
 * than in the Bundle, and restoreState, run by a recreated fragment, reads them back with the
 * saved arguments.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

abstract class BaseDialogBuilder(
    private val context: Context,
    private val dialogInstance: DialogHostFragment.DialogType
) : DialogHostFragment.DialogBuilder {

    companion object {
        private const val SUPPORT_SAVED_INSTANCE_STATE_TAG = "supportInstanceStateTag"
    }

    /**
     * Across a save and restore this is carried in slot 0 of the type's savedObjects, and
     * showListener in slot 1.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var showListener: DialogInterface.OnShowListener? = null

    private var fragment: DialogHostFragment? = null

    /**
     * Shared by createDialog, saveState and restoreState; the saved-state flag is stored here too,
     * which is what show checks.
     */
    private val arguments: Bundle = Bundle()

    abstract fun createDialog(arguments: Bundle): Dialog

    override fun buildDialog(): Dialog {
        val dialog: Dialog = createDialog(arguments)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return dialog
    }

    override fun saveState(): Bundle? {
        // Listeners cannot go into a Bundle, so they are kept on the DialogType, which outlives
        // the fragment; its slots array needs at least two entries.
        dialogInstance.savedObjects[0] = dismissListener
        dialogInstance.savedObjects[1] = showListener
        // The flag marks the bundle as restorable for restoreState.
        arguments.putBoolean(SUPPORT_SAVED_INSTANCE_STATE_TAG, true)
        return arguments
    }

    override fun notifyDismissed(stateSaved: Boolean, dialog: DialogInterface) {
        // A dismissal reported after state was saved leaves the listener uncalled and shown still
        // true, so a later show does not reopen the dialog.
        if (!stateSaved) {
            dismissListener?.onDismiss(dialog)
            dialogInstance.shown = false
        }
    }

    override fun notifyShown(stateSaved: Boolean, dialog: Dialog) {
        showListener?.onShow(dialog)
        dialogInstance.shown = true
    }

    override fun restoreState(savedInstanceState: Bundle?): Boolean {
        if (savedInstanceState != null) {
            // A null bundle or one without the flag returns false, and the host fragment then
            // dismisses itself instead of showing.
            if (savedInstanceState.getBoolean(SUPPORT_SAVED_INSTANCE_STATE_TAG, false)) {
                (dialogInstance.savedObjects[0] as? DialogInterface.OnDismissListener)?.let {
                    setDismissListener(it)
                }
                (dialogInstance.savedObjects[1] as? DialogInterface.OnShowListener)?.let {
                    setShowListener(it)
                }
                arguments.putAll(savedInstanceState)
                return true
            }
        }
        return false
    }

    protected fun getContext(): Context {
        return context
    }

    protected fun getArguments(): Bundle {
        return arguments
    }

    protected fun getFragment(): DialogHostFragment? {
        return fragment
    }

    protected fun getDialogInstance(): DialogHostFragment.DialogType {
        return dialogInstance
    }

    fun addArguments(bundle: Bundle): BaseDialogBuilder {
        arguments.putAll(bundle)
        return this
    }

    protected open fun setDismissListener(listener: DialogInterface.OnDismissListener): BaseDialogBuilder {
        dismissListener = listener
        return this
    }

    protected open fun setShowListener(listener: DialogInterface.OnShowListener): BaseDialogBuilder {
        showListener = listener
        return this
    }

    /**
     * Example: a fresh builder has no flag, so a new host fragment is shown. After restoreState
     * the flag is set, and a new fragment is made only if shown is false. Without a
     * FragmentActivity no fragment is used, and the host callbacks never run.
     */
    fun show() {
        (context as? FragmentActivity)?.let { activity ->
            if (!arguments.getBoolean(SUPPORT_SAVED_INSTANCE_STATE_TAG, false)) {
                // 没有进行状态保存，那就弹出一个新的窗口
                fragment = DialogHostFragment(this, dialogInstance)
                fragment!!.showIn(activity.supportFragmentManager)
            } else if (!dialogInstance.shown) {
                // 已经进行过状态保存
                // 如果对话框未弹出，那就尝试恢复状态
                fragment = DialogHostFragment(this, dialogInstance)
                fragment!!.showIn(activity.supportFragmentManager)
            }
        } ?: buildDialog().show()
    }
}
