package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 对话框的发起器。不由用户直接使用。
 */
class DialogHostFragment() : DialogFragment() {

    companion object Registry {

        val registry = HashMap<String, DialogType>()

        fun register(instance: DialogType) {
            // The first type registered under a tag wins. Later instances with the same tag are
            // ignored.
            if (instance.tag in registry.keys) {
                return
            }
            registry[instance.tag] = instance
        }
    }

    interface DialogBuilder {

        fun buildDialog(): Dialog?

        fun saveState(): Bundle?

        fun notifyDismissed(stateSaved: Boolean, dialog: DialogInterface)

        fun notifyShown(stateSaved: Boolean, dialog: Dialog)

        fun restoreState(savedInstanceState: Bundle?): Boolean
    }

    /**
     * Slot array and showing fragment for a type. The state can be shared by assigning one type's
     * state to another.
     */
    class SavedState(savedObjSize: Int) {

        val savedObjects: Array<Any?> = Array(savedObjSize) { null }

        var fragment: DialogHostFragment? = null
    }

    class DialogType(
        val tag: String,
        saveObjSize: Int,
        val builderFactory: (Context) -> DialogBuilder
    ) {

        var state = SavedState(saveObjSize)

        var shown: Boolean = false

        var clearOnDismiss: Boolean = true

        val savedObjects: Array<Any?>
            get() = state.savedObjects

        fun attachFragment(showingFragment: DialogHostFragment) {
            state.fragment = showingFragment
        }

        /**
         * Always detaches the fragment, but the slots are cleared only when clearOnDismiss is set.
         */
        fun release() {
            state.fragment = null
            if (clearOnDismiss) {
                savedObjects.fill(null)
            }
        }
    }

    private var dialogBuilder: DialogBuilder? = null

    private var dialogType: DialogType? = null

    /**
     * True only for instances the system recreated through the no-arg constructor. It is passed to
     * notifyShown as stateSaved.
     */
    private var ownsBuilder = true

    constructor(builder: DialogBuilder, type: DialogType) : this() {
        dialogBuilder = builder
        dialogType = type
        ownsBuilder = false
        // Registering here lets a recreated fragment find its type by fragment tag in onCreate.
        register(type)
    }

    /**
     * 安全关闭当前窗口
     * 调用前必须确保已经已经绑定活动
     */
    fun dismissSafely() {
        if (!isDetached && dialog != null) {
            // After state is saved, a plain dismiss() throws, so the state-loss variant is used.
            if (isStateSaved) {
                dismissAllowingStateLoss()
            } else {
                dismiss()
            }
        }
    }

    /**
     * 安全弹出窗口
     */
    fun showIn(manager: FragmentManager) {
        if (manager.isDestroyed) {
            return
        }
        // show() would throw after state save, so the fragment is added with
        // commitAllowingStateLoss, under the type's tag as show() uses.
        if (manager.isStateSaved) {
            // 状态已保存
            // 强制显示
            val fragmentTransaction = manager.beginTransaction()
            fragmentTransaction.add(this, dialogType?.tag)
            fragmentTransaction.commitAllowingStateLoss()
        } else {
            show(manager, dialogType?.tag)
        }
    }

    /**
     * Called when the fragment is first created.
     *
     * @param savedInstanceState The previously saved state, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // A null builder means the system recreated the fragment. The builder is rebuilt from the
        // registered type looked up by tag.
        if (dialogBuilder == null) {
            val found: DialogType? = tag?.let { registry[it] }
            if (found != null) {
                val builder: DialogBuilder = found.builderFactory(activity ?: requireContext())
                if (!builder.restoreState(savedInstanceState)) {
                    // If restore fails, or no type is registered for the tag, no dialog is created
                    // and the fragment is removed.
                    showsDialog = false
                    dismissSafely()
                    return
                }
                dialogBuilder = builder
                dialogType = found
            } else {
                showsDialog = false
            }
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialogType?.attachFragment(this)
        return dialogBuilder?.buildDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Called when the dialog is dismissed.
     *
     * @param dialogInterface The dialog that was dismissed will be passed into the
     * method.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        // Dismissals during state save keep the type's state, so it can be restored later.
        dialogBuilder?.notifyDismissed(isStateSaved, dialogInterface)
        if (!isStateSaved) {
            dialogType?.let { it.release() }
                ?: tag?.let { registry[it]?.release() }
        }
        super.onDismiss(dialogInterface)
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it can later
     * be reconstructed in a new instance if its process is restarted. If a new
     * instance of the fragment later needs to be created, the data you place in
     * the Bundle here will be available in the Bundle given to [.onCreate],
     * [.onCreateView], and
     * [.onActivityCreated].
     *
     *
     *
     * This corresponds to
     * [android.app.Activity.onSaveInstanceState(android.os.Bundle)][android.app.Activity.onSaveInstanceState]
     * and most of the discussion there applies here as well.  Note however: *this method may be called
     * at any time before onDestroy()*.  There are many situations where a fragment may be mostly torn down
     * (such as when placed on the back stack with no UI showing), but its state will not be saved until
     * its owning activity actually needs to save its state.
     *
     * @param outState Bundle in which to place your saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        dialogBuilder?.let {
            // The builder's bundle, including its restore flag, becomes the fragment's saved state
            // for onCreate.
            val state: Bundle? = dialogBuilder!!.saveState()
            if (state != null) {
                outState.putAll(state)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { currentDialog ->
            dialogBuilder?.let {
                // Runs on every onStart, so the show listener fires again after each return to the
                // foreground.
                it.notifyShown(ownsBuilder, currentDialog)
            }
        }

    }
}
