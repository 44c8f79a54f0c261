// Stand-in for the com.permissionutil run-time permission library, which no registry serves.
package com.permissionutil;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for run-time permissions through a fragment it adds to the activity, so that the
 * answer comes back to it, and reports it to a PermissionListener.
 */
public class PermissionUtil {

    private static final String TAG = "com.permissionutil.PermissionFragment";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.listener = listener;
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Headless fragment that receives the answer to the request. */
    public static class PermissionFragment extends Fragment {

        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<String> denied = new ArrayList<String>();
            List<String> neverAsked = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        denied.add(permissions[i]);
                    } else {
                        neverAsked.add(permissions[i]);
                    }
                }
            }
            PermissionListener answer = listener;
            listener = null;
            if (!neverAsked.isEmpty()) {
                answer.onShouldShowRationale(neverAsked);
            } else if (!denied.isEmpty()) {
                answer.onDenied(denied);
            } else {
                answer.onGranted();
            }
        }
    }
}
