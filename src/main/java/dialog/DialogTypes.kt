/*
 * Declares one shared DialogType per dialog, each pairing a tag with a factory that rebuilds its
 * builder from a Context. A recreated DialogHostFragment looks up its tag in the registry and
 * calls the factory, so each tag must stay unique and stable. Two types borrow another type's
 * SavedState, so each pair reads and writes the same savedObjects and attached fragment.
 */
package dialog

import app.dialog.AuthDialog
import app.dialog.LinkDialog
import app.dialog.NetworkErrorDialog
import app.dialog.PolicyContentDialog
import app.dialog.PopupDialog
import app.dialog.PrivacyDialog
import app.dialog.RealNameAuthDialog
import app.dialog.SchoolAgeDialog

object DialogTypes {

    /**
     * Four slots; a BaseDialogBuilder uses slots 0 and 1 for its dismiss and show listeners.
     */
    private val schoolAgeType = DialogHostFragment.DialogType(
        tag = "SchoolAgeDialog",
        saveObjSize = 4,
        builderFactory = { context -> SchoolAgeDialog.SchoolAgeBuilder(context) }
    )

    fun schoolAgeDialog() = schoolAgeType

    private val policyContentType = DialogHostFragment.DialogType(
        tag = "PolicyContentDialog",
        saveObjSize = 4,
        builderFactory = { context -> PolicyContentDialog.PolicyContentBuilder(context) }
    )

    fun policyContentDialog() = policyContentType

    private val privatePolicyType = DialogHostFragment.DialogType(
        tag = "PrivatePolicyDialog",
        saveObjSize = 4,
        builderFactory = { context -> PrivacyDialog.Builder(context) }
    ).apply {
        // Keeps savedObjects when this dialog is dismissed normally, so the listeners stored there
        // remain for a later restore.
        clearOnDismiss = false
    }

    fun privatePolicyDialog() = privatePolicyType

    private val exitConfirmPolicyType = DialogHostFragment.DialogType(
        tag = "ExitConfirmPolicyDialog",
        saveObjSize = 0,
        builderFactory = { context -> LinkDialog.LinkDialogBuilder(context) }
    ).apply {
        // Its own zero-slot state is replaced, so this type reads and writes the privacy policy
        // slots; the shown flag stays separate per type.
        state = privatePolicyType.state
        // Both types in the pair keep clearOnDismiss false, so dismissing either one leaves the
        // listeners stored for the other intact.
        clearOnDismiss = false
    }

    fun exitConfirmPolicyDialog() = exitConfirmPolicyType

    private val realNameAuthType = DialogHostFragment.DialogType(
        tag = "RealNameAuthDialog",
        saveObjSize = 4,
        builderFactory = { context -> RealNameAuthDialog.ReportDialogBuilder(context) }
    ).apply {
        clearOnDismiss = false
    }

    fun realNameAuthDialog() = realNameAuthType

    private val exitConfirmType = DialogHostFragment.DialogType(
        tag = "ExitConfirmDialog",
        saveObjSize = 0,
        builderFactory = { context -> AuthDialog.AuthDialogBuilder(context) }
    ).apply {
        // Same pairing as above, here with the real-name auth state.
        state = realNameAuthType.state
        clearOnDismiss = false
    }

    fun exitConfirmDialog() = exitConfirmType

    private val networkErrorType = DialogHostFragment.DialogType(
        tag = "NetworkErrorDialog",
        saveObjSize = 4,
        builderFactory = { context -> NetworkErrorDialog.NetworkErrorDialogBuilder(context) }
    )

    fun networkErrorDialog() = networkErrorType

    private val healthTipsType = DialogHostFragment.DialogType(
        tag = "HealthTipsDialog",
        saveObjSize = 4,
        builderFactory = { context -> PopupDialog.PopupDialogBuilder(context) }
    )

    fun healthTipsDialog() = healthTipsType
}
