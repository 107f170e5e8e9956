/*
 * Signs the user in. Fields are prefilled from saved preferences, and on Android M or later all
 * permissions in PERMISSIONS_ALL are requested, with the screen closing if any is refused. On the
 * login button, Lib_Common.check decides success. Success saves the name, and the password only
 * when "remember" is ticked, then opens Features with both values as extras. A failure shows an
 * error on the first field that fails the following tests.
 */
package com.fendaria.aviationadvocate.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.Pref;
import com.fendaria.aviationadvocate.weather.Lib_Common;

public class Login extends Base {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * screen's permission request.
     */
    public static int REQUEST_PERMISSIONS = 2255;
    public static String[] PERMISSIONS_ALL = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET,
    };


    EditText edLoginName, edLoginPassword;
    CheckBox cbRemember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.activity_login,true);
        setMenu(0);
        setShowActionBar(false);
        setSubTitle(R.string.label_login);

        edLoginName=findViewById(R.id.edLoginName);
        edLoginPassword=findViewById(R.id.edLoginPassword);
        cbRemember=findViewById(R.id.cbRemember);

        // Empty strings and false are the defaults, so a first launch shows blank fields and an
        // unticked box.
        edLoginName.setText(Pref.init(this).getString("P_LOGIN",""));
        edLoginPassword.setText(Pref.init(this).getString("P_PWD",""));
        cbRemember.setChecked(Pref.init(this).getBoolean("P_REMEMBER",false));

        requestPermissions();

    }

    private void requestPermissions(){
        try{
            // The Activity requestPermissions(String[], int) method exists only from API 23, and
            // older versions grant permissions at install time, so nothing is asked below M.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) return;
            if(hasSelfPermission(this, PERMISSIONS_ALL))return;
            requestPermissions(PERMISSIONS_ALL, REQUEST_PERMISSIONS);
        }catch (Exception ex){}
    }

    public static boolean hasSelfPermission(Activity activity, String[] PERMISSIONS) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // Returns false at the first permission not granted. An empty array therefore yields true.
        for (final String permission : PERMISSIONS) if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Android delivers an empty grantResults when the request is interrupted, so that case
            // closes nothing. Any single denied entry finishes the activity.
            if(requestCode==REQUEST_PERMISSIONS)
                for (int grantResult: grantResults)
                    if(grantResult!= PackageManager.PERMISSION_GRANTED)
                        finish();
        }catch (Exception ex){}
    }

    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnLogin:
                    // These digests are used only by the later error branches that pick which
                    // field to flag; success is decided by Lib_Common.check on the raw text.
                    String lName = Lib_Common.MD5(edLoginName.getText().toString());
                    String lPwd = Lib_Common.MD5(edLoginPassword.getText().toString());

                    if (Lib_Common.check(edLoginName.getText().toString(), edLoginPassword.getText().toString())) {
                        Pref.init(this).setString("P_LOGIN", edLoginName.getText().toString());
                        // The login name is always saved. With "remember" unticked, the stored
                        // password is blanked so the next launch leaves that field empty.
                        if (cbRemember.isChecked()) {
                            Pref.init(this).setString("P_PWD", edLoginPassword.getText().toString());
                            Pref.init(this).setBoolean("P_REMEMBER", true);
                        } else {
                            Pref.init(this).setString("P_PWD", "");
                            Pref.init(this).setBoolean("P_REMEMBER", false);
                        }

                        Intent mainActivity = new Intent(getApplicationContext(), Features.class);
                        mainActivity.putExtra("P_LOGIN", edLoginName.getText().toString());
                        mainActivity.putExtra("P_PWD", edLoginPassword.getText().toString());
                        startActivity(mainActivity);
                        // Finishing removes Login from the back stack, so Back from Features
                        // leaves the app instead of returning here.
                        finish();
                    } else if (edLoginName.getText().toString().equals("")) {
                        edLoginName.setError(getString(R.string.msg_login_name_empty));
                        edLoginName.requestFocus();
                    } else if (edLoginPassword.getText().toString().equals("")) {
                        edLoginPassword.setError(getString(R.string.msg_login_password_empty));
                        edLoginPassword.requestFocus();
                    } else if (!lName.equals("43a57e57b8f53cd500793ed8b5511dde") && !lName.equals("43a57e57b8f53cd500793ed8b5511dde")) {
                        edLoginName.setError(getString(R.string.msg_invalid_login_name));
                        edLoginName.requestFocus();
                    } else if (!lPwd.equals("cf302a4380d91296e8324ad0651634cf")) {
                        edLoginPassword.setError(getString(R.string.msg_invalid_login_password));
                        edLoginPassword.requestFocus();
                    }
                    break;
                case R.id.btnCancel:
                    finish();
                    break;
            }
        } catch (Exception ex) {
            Log.e("onClick", ex.toString());
        }
    }

}
