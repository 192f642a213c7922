/*
 * Runs the runtime-permission flow for the WRITE_EXTERNAL_STORAGE permission and tracks its
 * outcome in static flags. requestMissingPermissions (via checkStoragePermission) and
 * requestStoragePermission start requests under two different request codes. The host must forward
 * the system result to handlePermissionResult, which either reports success through the init
 * callback, asks again, or opens the settings dialog. Every check is skipped and treated as
 * granted below Android M or when SdkUtil.isLegacyStorageAllowed is false. The static flags and
 * permissionDialog are shared by all callers, so the class holds one flow's state at a time.
 */
package com.m2.motusdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.api.M2CommonCallback;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Set once the flow under REQUEST_M2_PERMISSIONS has finished or turned out to be unnecessary;
     * it is never reset to false.
     */
    private static boolean permissionChecked = false;
    /**
     * Written only by requestStoragePermission (granted or not) and by a granted result under
     * REQUEST_WRITE_PERMISSIONS.
     */
    private static boolean storageGranted;

    /**
     * Kept so that dismissPermissionDialog can close the settings dialog later; each call to
     * showGoToSettingsDialog replaces it.
     */
    private static AlertDialog permissionDialog;

    public static boolean getPermissionChecked() {
        return permissionChecked;
    }

    public static boolean getStorageGranted() {
        return storageGranted;
    }

    public static String[] getStoragePermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionList.toArray(new String[permissionList.size()]);
    }

    /**
     * Reports true without checking whenever the runtime check is skipped (old API level, legacy
     * storage not allowed, or a null argument), so "granted" here can also mean "not applicable".
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SdkUtil.isLegacyStorageAllowed(activity)) {
            if (activity != null && permission != null) {
                return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Filters the input down to the permissions not granted, keeping their order; a null activity
     * or a null or empty array yields an empty array, never null.
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        if (activity != null && permissions != null && permissions.length != 0) {
            List<String> deniedPermissionsList = new ArrayList<>(permissions.length);
            int permissionslength = permissions.length;
            for (int i = 0; i < permissionslength; ++i) {
                String permission = permissions[i];
                if (!isPermissionGranted(activity, permission)) {
                    deniedPermissionsList.add(permission);
                }
            }
            return deniedPermissionsList.toArray(new String[deniedPermissionsList.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * Does nothing silently under the same conditions in which isPermissionGranted reports true,
     * so no result callback will arrive in those cases.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SdkUtil.isLegacyStorageAllowed(activity)) {
            if (activity != null && permissions != null && permissions.length != 0) {
                activity.requestPermissions(permissions, requestCode);
            }
        }
    }

    public static boolean checkStoragePermission(final Activity activity) {
        return requestMissingPermissions(activity, getStoragePermissions());
    }

    /**
     * Returns true when a request or an explanation dialog was started and the answer will come
     * through handlePermissionResult. Returns false, after setting permissionChecked, when nothing
     * needs asking. The direct-request branch is taken only if an earlier result was stored and
     * the system no longer offers a rationale. Otherwise the tip dialog is shown first, and its
     * callback issues the same request.
     */
    public static boolean requestMissingPermissions(final Activity activity, final String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !SdkUtil.isLegacyStorageAllowed(activity)) {
            permissionChecked = true;
            return false;
        }
        final String[] disallowedPermissions = getDeniedPermissions(activity, permissions);
        if (disallowedPermissions != null && disallowedPermissions.length != 0) {
            boolean mustRequestPermission;
            mustRequestPermission = SharedPrefsUtils.getBoolean2(activity, "has_request_permission", false)
                    && !shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (mustRequestPermission) {
                requestPermissions(activity, disallowedPermissions, M2Constants.REQUEST_M2_PERMISSIONS);
            } else {
                SdkUtil.showNegativeDialog(activity, R.string.tip_need_permissions, new M2CommonCallback() {
                    @Override
                    public void onResult(String value) {
                        PermissionUtils.requestPermissions(activity, disallowedPermissions, M2Constants.REQUEST_M2_PERMISSIONS);
                    }
                });
            }
            return true;
        } else {
            permissionChecked = true;
            return false;
        }
    }

    // 1701 comes from requestMissingPermissions, 1032 from requestStoragePermission
    public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays false unless a REQUEST_WRITE_PERMISSIONS result grants storage; the other request
        // code returns early.
        boolean didWork = false;
        if (requestCode == M2Constants.REQUEST_M2_PERMISSIONS) {
            permissionChecked = true;
            SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(),"has_request_permission", true);
            // Assumes permissions and grantResults are parallel arrays; an empty result means the
            // request was interrupted, and nothing more happens.
            if (grantResults.length > 0) {
                for(int i = 0; i < grantResults.length; ++i) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            M2SdkCore.getInitCallback().onPermissionsOK();
                            return true;
                        } else if (PermissionUtils.shouldShowRationale(M2SdkCore.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtils.checkStoragePermission(M2SdkCore.getActivity());
                        } else {
                            PermissionUtils.showGoToSettingsDialog(M2SdkCore.getActivity());
                        }
                        return false;
                    }
                }
            }
        }
        // Only sets storageGranted and shows a toast; unlike the branch above, it never calls the
        // init callback and never sets permissionChecked.
        if (requestCode == M2Constants.REQUEST_WRITE_PERMISSIONS) {
            SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "has_request_permission", true);
            if (grantResults.length > 0) {
                for(int i = 0; i < grantResults.length; ++i) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        didWork = true;
                        SdkUtil.showToastRes(M2SdkCore.getActivity(), R.string.tip_get_external_permission);
                        storageGranted = true;
                        break;
                    }
                }
            }
        }
        return didWork;
    }

    /**
     * Returns false whenever the runtime check is skipped, which also makes the "asked before and
     * no rationale" tests elsewhere true on those devices.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SdkUtil.isLegacyStorageAllowed(activity)) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * Asks only for storage, under REQUEST_WRITE_PERMISSIONS, so the answer lands in the second
     * branch of handlePermissionResult. If the permission was asked for before and no rationale is
     * offered, the app settings screen is prompted instead of a request.
     */
    public static void requestStoragePermission(final Activity activity) {
        boolean granted = PermissionUtils.isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (granted) {
            storageGranted = true;
        } else {
            storageGranted = false;
            boolean promptSettings = SharedPrefsUtils.getBoolean2(activity, "has_request_permission", false) && !PermissionUtils.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (promptSettings) {
                SdkUtil.promptAppSettings(activity);
            } else {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                PermissionUtils.requestPermissions(activity, permissions, M2Constants.REQUEST_WRITE_PERMISSIONS);
            }
        }
    }

    /**
     * If the user earlier chose the don't-ask-again button, success is reported at once with no
     * dialog. Otherwise a non-cancelable dialog is shown. Its negative button stores that choice
     * and reports success. Its positive button opens the app's details settings screen.
     */
    public static void showGoToSettingsDialog(final Activity activity) {
        boolean doNotCheck = SharedPrefsUtils.getBoolean2(activity,"mt_do_not_ask_permission", false);
        if (doNotCheck) {
            M2SdkCore.getInitCallback().onPermissionsOK();
        } else {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(activity.getResources().getString(R.string.warn_no_permissions)).setNegativeButton(activity.getResources().getString(R.string.mt_dont_ask_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPrefsUtils.saveBoolean(M2SdkCore.getActivity(), "mt_do_not_ask_permission", true);
                    M2SdkCore.getInitCallback().onPermissionsOK();
                }
            });
            PackageManager packageManager = activity.getPackageManager();
            // The settings button is added only if some activity can handle the intent, so the
            // dialog never offers a button that could not open anything.
            if (intent.resolveActivity(packageManager) != null) {
                builder.setPositiveButton(activity.getResources().getString(R.string.mt_go_to_settings), null);
            }
            permissionDialog = builder.create();
            permissionDialog.setCancelable(false);
            permissionDialog.show();
            // The click listener is replaced after show() because getButton returns null before
            // the dialog is shown. Attaching a View listener this way also stops the button from
            // dismissing the dialog, so it stays up while the user is in settings.
            if (intent.resolveActivity(packageManager) != null) {
                Button btn = permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn == null) {
                    return;
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks that FastClickGuard.isFastClick flags are ignored, which prevents
                        // repeated startActivity calls.
                        if (FastClickGuard.isFastClick()) {
                        } else {
                            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the dialog and reports success only once storage is actually granted; if it is still
     * denied, the dialog stays open, and nothing happens when no dialog is showing.
     */
    public static void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            boolean granted = PermissionUtils.isPermissionGranted(M2SdkCore.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted) {
                permissionDialog.dismiss();
                M2SdkCore.getInitCallback().onPermissionsOK();
            }
        }
    }
}
