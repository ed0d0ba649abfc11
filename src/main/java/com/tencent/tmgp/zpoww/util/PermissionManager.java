/*
 * Wraps Android runtime permission checks for five manifest permissions behind one shared
 * instance. A check call stores its listener, maps the permission type to a manifest permission
 * string, drops any that are already granted, and then either asks the system through the activity
 * or fragment or reports success at once. The system's answer is handed to resultPermission, which
 * reports to the most recently stored listener. It sends an empty string when every permission was
 * granted, and otherwise a denial text built from string resources. Below Android 6.0 the private
 * checks report success without asking.
 */
package com.tencent.tmgp.zpoww.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.tencent.tmgp.zpoww.GlobalApplication;
import com.tencent.tmgp.zpoww.R;
import com.tencent.tmgp.zpoww.common.info.NullInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    /**
     * NONE matches no case in the single-type check methods, so checking it starts no request. In
     * the multiple checks it becomes an empty string through getPermissionEnumToString.
     */
    public enum PermissionType {
        NONE,
        PHONE_STATE,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE,
        CAMERA,
        WRITE_APN_SETTINGS
    }
    /**
     * Request codes are passed to the system and come back in resultPermission. All six produce
     * the same denial text. The multiple code is used whenever a set of types is checked together.
     */
    public static final int REQUEST_PERMISSON_MULTIPLE = 1;
    public static final int REQUEST_PERMISSON_PHONE_STATE = 2;
    public static final int REQUEST_PERMISSON_READ_EXTERNAL_STORAGE = 3;
    public static final int REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE = 4;
    public static final int REQUEST_PERMISSON_CAMERA = 5;
    public static final int REQUEST_PERMISSON_WRITE_APN_SETTINGS = 6;

    /**
     * Holds the instance made by the first getInstance call. Being public, it can also be assigned
     * directly.
     */
    public static PermissionManager permissionManager = null;
    /**
     * Only one listener is held. Each check call replaces it, so a result arriving after a newer
     * check goes to the newer listener. clear sets it to null, after which resultPermission calls
     * nothing.
     */
    private PermissionManager.OnPermissionListener permissionListener;

    public static PermissionManager getInstance() {
        if(permissionManager == null) {
            permissionManager = new PermissionManager();
        }

        return permissionManager;
    }

    /**
     * Maps a type to its manifest permission string. NONE matches no case and yields an empty
     * string.
     */
    private String getPermissionEnumToString(PermissionType permissionType) {
        String permission = "";

        switch (permissionType) {
            case PHONE_STATE:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
            case READ_EXTERNAL_STORAGE:
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case WRITE_EXTERNAL_STORAGE:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case CAMERA:
                permission = Manifest.permission.CAMERA;
                break;
            case WRITE_APN_SETTINGS:
                permission = Manifest.permission.WRITE_APN_SETTINGS;
                break;
        }

        return permission;
    }

    /**
     * Reverses the enum-to-string mapping by comparing with equals. Any other string, including an
     * empty one, gives null, and a null argument throws on the first equals call.
     */
    private PermissionType getPermissionStringToEnum(String permission) {
        if(permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            return PermissionType.PHONE_STATE;

        } else if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return PermissionType.READ_EXTERNAL_STORAGE;

        } else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return PermissionType.WRITE_EXTERNAL_STORAGE;

        } else if(permission.equals(Manifest.permission.CAMERA)) {
            return PermissionType.CAMERA;

        } else if(permission.equals(Manifest.permission.WRITE_APN_SETTINGS)) {
            return PermissionType.WRITE_APN_SETTINGS;
        }

        return null;
    }

    public void clear() {
        permissionListener = null;
    }

    /**
     * The listener is stored before the switch, so even NONE replaces the previous listener
     * although it starts no request. Each other type goes to the private check with its own
     * request code.
     */
    public void checkPermission(Activity activity, PermissionType permissionType, OnPermissionListener listener) {
        this.permissionListener = listener;
        String[] permission = null;

        switch (permissionType) {
            case PHONE_STATE:
                permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                this.checkPermission(activity, permission, REQUEST_PERMISSON_PHONE_STATE);
                break;
            case READ_EXTERNAL_STORAGE:
                permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                this.checkPermission(activity, permission, REQUEST_PERMISSON_READ_EXTERNAL_STORAGE);
                break;
            case WRITE_EXTERNAL_STORAGE:
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                this.checkPermission(activity, permission, REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE);
                break;
            case CAMERA:
                permission = new String[]{Manifest.permission.CAMERA};
                this.checkPermission(activity, permission, REQUEST_PERMISSON_CAMERA);
                break;
            case WRITE_APN_SETTINGS:
                permission = new String[]{Manifest.permission.WRITE_APN_SETTINGS};
                this.checkPermission(activity, permission, REQUEST_PERMISSON_WRITE_APN_SETTINGS);
                break;
        }
    }

    /**
     * Uses the same mapping as the activity version, but the request goes through the fragment, so
     * the system's answer is delivered to that fragment.
     */
    public void checkPermission(Fragment fragment, PermissionType permissionType, OnPermissionListener listener) {
        this.permissionListener = listener;
        String[] permission = null;

        switch (permissionType) {
            case PHONE_STATE:
                permission = new String[]{Manifest.permission.READ_PHONE_STATE};
                this.checkPermission(fragment, permission, REQUEST_PERMISSON_PHONE_STATE);
                break;
            case READ_EXTERNAL_STORAGE:
                permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                this.checkPermission(fragment, permission, REQUEST_PERMISSON_READ_EXTERNAL_STORAGE);
                break;
            case WRITE_EXTERNAL_STORAGE:
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                this.checkPermission(fragment, permission, REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE);
                break;
            case CAMERA:
                permission = new String[]{Manifest.permission.CAMERA};
                this.checkPermission(fragment, permission, REQUEST_PERMISSON_CAMERA);
                break;
            case WRITE_APN_SETTINGS:
                permission = new String[]{Manifest.permission.WRITE_APN_SETTINGS};
                this.checkPermission(fragment, permission, REQUEST_PERMISSON_WRITE_APN_SETTINGS);
                break;
        }
    }

    /**
     * A null activity returns before the listener is replaced. Example: {CAMERA, PHONE_STATE}
     * becomes the two manifest strings in that order and is checked under
     * REQUEST_PERMISSON_MULTIPLE, so one combined answer comes back.
     */
    public void checkMultiplePermission(Activity activity, PermissionType[] permissionTypes, OnPermissionListener listener) {
        if(NullInfo.isNull(activity)) {
            return;
        }

        this.permissionListener = listener;
        List<String> permissionList = new ArrayList<String>();
        for(int i=0;i<permissionTypes.length;i++) {
            permissionList.add(this.getPermissionEnumToString(permissionTypes[i]));
        }

        this.checkPermission(activity, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSON_MULTIPLE);
    }

    /**
     * Also returns early when the fragment has no activity, leaving the earlier listener in place.
     */
    public void checkMultiplePermission(Fragment fragment, PermissionType[] permissionTypes, OnPermissionListener listener) {
        if(NullInfo.isNull(fragment) || NullInfo.isNull(fragment.getActivity())) {
            return;
        }

        this.permissionListener = listener;
        List<String> permissionList = new ArrayList<String>();
        for(int i=0;i<permissionTypes.length;i++) {
            permissionList.add(this.getPermissionEnumToString(permissionTypes[i]));
        }

        this.checkPermission(fragment, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSON_MULTIPLE);
    }

    /**
     * Null or empty arrays log and return without calling the listener, so that listener hears
     * nothing for this request.
     */
    public void resultPermission(int requestCode, String[] permissions, int[] grantResults) {
        if((NullInfo.isNull(permissions)) || (NullInfo.isNull(grantResults))) {
            Log.d("resultPermission 1");
            return;
        }

        if((permissions.length <= 0) || (grantResults.length <= 0)) {
            Log.d("resultPermission 2");
            return;
        }

        // Any refused permission reports the denial text; a full grant reports an empty string.
        if(!NullInfo.isNull(this.permissionListener)) {
            // Example: grantResults {PERMISSION_GRANTED, PERMISSION_DENIED} stops at index 1 and
            // sends the denial text once. The names in permissions are not consulted; only the
            // grant codes decide.
            for(int i=0;i<grantResults.length;i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    this.permissionListener.onResult(getDeniedMessage(requestCode));
                    return;
                }
            }
            this.permissionListener.onResult("");
        }
    }

    /**
     * Answers without prompting. It returns false when no application context is available, true
     * on versions that grant at install time, and otherwise the current grant state of the mapped
     * permission.
     */
    public boolean isGrantedPermission(PermissionType permissionType) {
        if(NullInfo.isNull(GlobalApplication.getGlobalApplicationContext())) {
            return false;
        }

        if(!this.isNeedRequestPermission()) {
            return true;
        }

        if(ContextCompat.checkSelfPermission(GlobalApplication.getGlobalApplicationContext(), this.getPermissionEnumToString(permissionType)) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Asks only for permissions not yet granted. Example: with CAMERA granted and READ_PHONE_STATE
     * not, only READ_PHONE_STATE is requested. When none remain, or below Android 6.0, the
     * listener hears an empty string at once, inside the calling check method, and no system
     * answer follows.
     */
    private void checkPermission(Activity activity, String[] permission, int requestCode) {
        if(this.isNeedRequestPermission()) {
            List<String> permissionList = new ArrayList<String>();

            for(int i=0;i<permission.length;i++) {
                if (ContextCompat.checkSelfPermission(GlobalApplication.getGlobalApplicationContext(), permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }

            if(permissionList.size() > 0) {
                // The outcome returns asynchronously through the activity's permission callback.
                // The listener only hears it if that callback passes the arrays to
                // resultPermission.
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
            } else {
                if(this.permissionListener != null) this.permissionListener.onResult("");
            }

        } else {
            if(this.permissionListener != null) this.permissionListener.onResult("");
        }
    }

    /**
     * Fragment counterpart of the activity method above; only the way the request is sent differs.
     */
    private void checkPermission(Fragment fragment, String[] permission, int requestCode) {
        if(this.isNeedRequestPermission()) {
            List<String> permissionList = new ArrayList<String>();

            for(int i=0;i<permission.length;i++) {
                if (ContextCompat.checkSelfPermission(GlobalApplication.getGlobalApplicationContext(), permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission[i]);
                }
            }

            if(permissionList.size() > 0) {
                fragment.requestPermissions(permissionList.toArray(new String[permissionList.size()]), requestCode);
            } else {
                if(this.permissionListener != null) this.permissionListener.onResult("");
            }

        } else {
            if(this.permissionListener != null) this.permissionListener.onResult("");
        }
    }

    /**
     * Runtime permission prompts exist from Android 6.0 (API 23); earlier versions grant at
     * install time.
     */
    private boolean isNeedRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All six request codes share one message: the two string resources joined by a space. Any
     * other code gives an empty string, the same value that is sent for a full grant.
     */
    private String getDeniedMessage(int requestCode) {
        String resultMessage = "";

        switch (requestCode) {
            case REQUEST_PERMISSON_MULTIPLE:
            case REQUEST_PERMISSON_PHONE_STATE:
            case REQUEST_PERMISSON_READ_EXTERNAL_STORAGE:
            case REQUEST_PERMISSON_WRITE_EXTERNAL_STORAGE:
            case REQUEST_PERMISSON_CAMERA:
            case REQUEST_PERMISSON_WRITE_APN_SETTINGS:
                resultMessage = GlobalApplication.getGlobalApplicationContext().getResources().getString(R.string.error_check_permission_message);
                resultMessage += " " + GlobalApplication.getGlobalApplicationContext().getResources().getString(R.string.error_deny_permission_message);
                break;
        }

        return resultMessage;
    }

    /**
     * An empty result means every requested permission is granted; any other value is the denial
     * text.
     */
    public interface OnPermissionListener {
        void onResult(String result);
    }
}
