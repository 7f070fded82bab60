/*
 * Holds the user on a permission screen until fine location is granted, then starts one of three
 * screens chosen by the integer "type" extra and finishes itself. onCreate reads the extra, shows
 * a container for each missing permission and goes on at once when nothing is missing. Otherwise
 * the button handler grandPermissions requests the missing permissions, and
 * onRequestPermissionsResult either goes on or refreshes the containers and reveals the help text.
 * Storage is reported as granted in every case, so only location can keep the user here.
 */
package com.valnefen.mysasymobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Gate for permissions (guard for main activities).
 * The activity to run afterwards is passed in the "type" extra.
 */
public class PermissionWallActivity extends AppCompatActivity {

    /**
     * Values for the "type" extra; runGuardedActivity maps 1, 2 and 3 to the walkthrough, account
     * and main screens.
     */
    public static final int RUN_WALKTHROUGH_ACTIVITY = 1;
    public static final int RUN_ACCOUNT_ACTIVITY_LOGIN = 2;
    public static final int RUN_MAIN_ACTIVITY = 3;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private int guardedActivity = RUN_WALKTHROUGH_ACTIVITY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_wall);

        // The help text starts hidden and is shown only after a request comes back with results
        // while location is still denied.
        findViewById(R.id.permissionWallHelpContainer).setVisibility(View.GONE);

        //get description of guarded area
        guardedActivity = getIntent().getExtras().getInt("type");

        // Runs before the grant check so the screen is already correct if the wall stays.
        updateContainers();//show necessary permissions

        //try to check all guards
        if(isAllGranted()) runGuardedActivity();
    }

    /**
     * Update every containers (depends on what permissions to ask)
     */
    private void updateContainers()
    {
        // Each container is visible exactly while its permission is missing.
        findViewById(R.id.permissionWallLocationContainer).setVisibility(isPermissionLocation()?View.GONE:View.VISIBLE);
        findViewById(R.id.permissionWallStorageContainer).setVisibility(isPermissionStorage()?View.GONE:View.VISIBLE);
    }

    //when user is pressing button, we are trying to grand permissions
    public void grandPermissions(View view) {
        askForPermissions();
    }

    private void runGuardedActivity() {
        Intent intent = null;

        if(guardedActivity==RUN_WALKTHROUGH_ACTIVITY) intent =  new Intent(this, WalkthroughWelcomeActivity.class);
        if(guardedActivity==RUN_ACCOUNT_ACTIVITY_LOGIN) intent =  new Intent(this, AccountActivity.class);
        if(guardedActivity==RUN_MAIN_ACTIVITY) intent =  new Intent(this, MainActivity.class);

        // An unknown "type" leaves intent null, and then nothing is started and the wall stays.
        if(intent != null) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 1002 closes the wall whatever its result code.
        if(requestCode==1002) finish();
    }

    private boolean isPermissionLocation()
    {
        return (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /*
        Ask for permissions
        -------------------
     */

    private boolean isPermissionStorage()
    {
        // Always granted, so the storage container stays hidden and isAllGranted depends only on
        // location.
        return true;
    }

    private boolean isAllGranted()
    {
        return  isPermissionLocation() && isPermissionStorage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:{
                if(isAllGranted()) runGuardedActivity();
                else
                {
                    // An empty result array leaves the screen as it was, with the help text still
                    // hidden.
                    if(grantResults.length!=0)
                    {
                        updateContainers();
                        findViewById(R.id.permissionWallHelpContainer).setVisibility(View.VISIBLE);
                    }
                }

            } break;
            default:
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    private void askForPermissions()
    {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // addPermission adds any ungranted permission to permissionsList, and returns false, which
        // puts a label into permissionsNeeded, only when the permission is ungranted and no
        // rationale is to be shown.
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Show Location");

        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("External storage");

        // Nothing is requested when both permissions are granted; otherwise the same array of
        // ungranted permissions is requested once per label, or once when there are no labels.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {

                for (int i = 0; i < permissionsNeeded.size(); i++)
                {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission)
    {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }
}
