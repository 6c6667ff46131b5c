/*
 * Requests Android runtime permissions and reports a single granted-or-not answer through a
 * callback. Below API 23 (M), it reports granted at once. Otherwise it checks the current grants
 * and, if any is missing, stores the callback and permission list and asks the system. The host
 * must then forward its result to onRequestPermissionsResult. The Activity path uses
 * checkAppPermission, and the Fragment path uses checkAppPermissionNew.
 */
package com.mimero.crypviser.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import timber.log.Timber;

public class PermissionsUtils {

    private Context context;
    private Fragment fragment;
    private Activity activity;


    private String[] appPermission;
    private IAppPermissionCallback appPermissionCallback;

    /**
     * Only the Activity-based methods work with this constructor, because the fragment field stays
     * null.
     */
    public PermissionsUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Only the Fragment-based methods work with this constructor, because the activity field stays
     * null.
     */
    public PermissionsUtils(Fragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * An empty permission array counts as granted, and the callback is called at once. The
     * callback is stored only when a request is actually sent.
     */
    public void checkAppPermission(String[] pPermission, int pRequestCode, IAppPermissionCallback pCallback) {
        Timber.d("checkAppPermission: " + pCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermissions(pPermission)) {
                pCallback.onAppPermissionResult(pRequestCode, true);
            } else {
                appPermissionCallback = pCallback;
                appPermission = pPermission;
                this.activity.requestPermissions(pPermission, pRequestCode);
            }
        } else {
            pCallback.onAppPermissionResult(pRequestCode, true);
        }
    }

    /**
     * Unlike checkAppPermission, this stores the callback and permissions before checking, and it
     * checks through the Context instead of the Activity.
     */
    public void checkAppPermissionNew(String[] pPermission, int pRequestCode, IAppPermissionCallback pCallback) {
        Timber.d("checkAppPermissionNew: " + pCallback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appPermissionCallback = pCallback;
            appPermission = pPermission;
            if (hasPermissionsNew(pPermission)) {
                pCallback.onAppPermissionResult(pRequestCode, true);
            } else {
                this.fragment.requestPermissions(pPermission, pRequestCode);
            }
        } else {
            pCallback.onAppPermissionResult(pRequestCode, true);
        }
    }

    /**
     * Returns false on the first permission that is not granted, so it is true only when all are
     * granted or the array is empty.
     */
    private boolean hasPermissionsNew(String[] pPermission) {
        for (String permission : pPermission) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean hasPermissions(String[] pPermission) {
        for (String permission : pPermission) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The grantResults array is not used. Instead, the stored permissions are checked again, so
     * the answer reflects the current grant state. The callback is cleared afterwards, so a second
     * result delivers nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Timber.d("onRequestPermissionsResult: " + appPermissionCallback);
        if (appPermissionCallback != null) {
            boolean pPermissionGranted = hasPermissionsNew(appPermission);
            appPermissionCallback.onAppPermissionResult(requestCode, pPermissionGranted);
            appPermissionCallback = null;
            appPermission = null;
        }
    }

    public interface IAppPermissionCallback {
        void onAppPermissionResult(int pRequestCode, boolean pIsGranted);
    }

}
