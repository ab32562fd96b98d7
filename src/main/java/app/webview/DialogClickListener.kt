package app.webview

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment

/**
 * Buttons of the app's dialogs. Mode 0: the exit dialog's primary button, which ends the activity.
 * Mode 1: its secondary button, which closes the dialog. Mode 2: the permission prompt's OK, which
 * closes it and asks for the permissions the manifest declares as dangerous.
 */
class DialogClickListener(
    private val fragment: DialogFragment,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Throws if the dialog is no longer attached to an activity.
        val activity = fragment.requireActivity()
        when (mode) {
            0 -> activity.finish()
            1 -> fragment.dismiss()
            else -> {
                fragment.dismiss()
                val packageManager = activity.packageManager
                // requestedPermissions is null when the manifest declares none, which gives an
                // empty list here.
                val requested = packageManager
                    .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions.orEmpty()
                val dangerous = requested.filter {
                    try {
                        // Only the base bits of protectionLevel hold the type. Flag bits above
                        // them would fail a plain equality. A permission the system does not know
                        // is left out rather than thrown.
                        val level = packageManager.getPermissionInfo(it, 0).protectionLevel
                        level and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
                    } catch (e: PackageManager.NameNotFoundException) {
                        false
                    }
                }
                // The array may be empty when nothing is dangerous. The answer comes back under
                // PERMISSION_REQUEST_CODE.
                ActivityCompat.requestPermissions(activity, dangerous.toTypedArray(), PERMISSION_REQUEST_CODE)
            }
        }
    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 100
    }
}
