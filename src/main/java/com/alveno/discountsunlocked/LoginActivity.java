/*
 * Signs a member in with a member ID checked against a login web service, and skips the form when
 * an ID is already saved in shared preferences. login validates the field, builds the request URL
 * and starts DownloadUsersTask. The task's onPostExecute calls onLoginSuccess or onLoginFailed,
 * and both of these turn the button back on after login disabled it. onLoginSuccess stores the ID
 * the first time, opens MenuActivity and finishes this screen.
 */
package com.alveno.discountsunlocked;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alveno.discountsunlocked.GlobalVariables.AppPreferences;
import com.alveno.discountsunlocked.GlobalVariables.GlobalVariables;
import com.alveno.discountsunlocked.Tools.HttpServices;

import org.apache.http.client.HttpClient;

import java.net.URLEncoder;

/*
* This activity authenticate the user through a web service search
* */

public class LoginActivity extends Activity
{
    private static final String TAG = "LoginActivity";
    private static final int REQUEST_SIGNUP = 0;
    private static final int RETRIES = 10;

    private HttpClient mHttpClient = null;
    private HttpServices httpServices;
    private DownloadUsersTask downloadTask; // the latest request, whose dialog onDestroy dismisses

    @InjectView(R.id.input_keys_id)
    EditText _memberId;
    @InjectView(R.id.btn_login)
    Button _loginButton;

    private static String MemberKeys = "";
    /**
     * The same preferences file name is used both for the read in onCreate and for the write in
     * onLoginSuccess.
     */
    public static final String MyPREFERENCES = AppPreferences.APP_PREFERENCES;
    public static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        // Context
        mContext = getApplicationContext();

        // Http services
        httpServices = new HttpServices(mContext);


        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String restoredText = sharedpreferences.getString("idMember", null);
        // A saved ID goes straight to onLoginSuccess without contacting the service or showing the
        // form.
        if ( restoredText != "" && restoredText != null) {
            onLoginSuccess();
        }

        _memberId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears the hint on touch. Returning false lets the EditText still handle the
                // touch, so it gains focus and shows the keyboard.
                _memberId.setHint("");
                return false;
            }
        });

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    public void login() throws Exception {
        if( httpServices.checkInternetConnection(mContext) ) {
            if (!validate()) {
                onLoginFailed();
            } else {
                // Disabled so repeated taps cannot start parallel requests; onLoginSuccess and
                // onLoginFailed turn it back on.
                _loginButton.setEnabled(false);

                // Create URL
                String memberId = _memberId.getText().toString();
                // The ID is URL-encoded as UTF-8 before it is appended as a query value, so a
                // space or & in it cannot break the query string; for example "a b" becomes "a+b".
                String serviceUrl = GlobalVariables.WS_LOGIN_PRO_ENV + URLEncoder.encode(memberId, "UTF-8") + "&validdomain=com.silverpoint.psp";

                if (serviceUrl.length() > 0) {
                    // Make the request
                    downloadTask = (DownloadUsersTask) new DownloadUsersTask().execute(serviceUrl);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No web service url found. Save your settings and try again", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
        else{
            Toast toast = Toast.makeText(mContext, "No Internet connection, try later", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_SIGNUP is 0, so only a result for request code 0 that carries RESULT_OK closes
        // this screen.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A request still running must not leave its dialog on the destroyed screen.
        if (downloadTask != null) downloadTask.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Sends the whole task, not just this activity, to the background, so the app stays as it is
     * when reopened.
     */
    @Override
    public void onBackPressed() {
        // Move the task to the background instead of going back
        moveTaskToBack(true);
    }

    public void onLoginSuccess() {
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String restoredText = sharedpreferences.getString("idMember", null);

        // The ID is written only when none is stored yet, so a later successful login with another
        // ID keeps the first one.
        if (restoredText == "" || restoredText == null) {
            String memberId = _memberId.getText().toString();
            SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
            editor.putString("idMember", memberId);
            editor.apply();
        }

        _loginButton.setEnabled(true);

        // The finish() afterwards removes the login screen, so pressing back from the menu does
        // not return here.
        Intent myIntent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(myIntent);

        // Destroy login activity
        finish();
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        _loginButton.setEnabled(true);
    }

    public boolean validate() {
        boolean valid = true;

        String keyid = _memberId.getText().toString();
        // Only emptiness is checked; the error text appears on the field, and login then calls
        // onLoginFailed.
        if (keyid.isEmpty()) {
            _memberId.setError("Please, enter a member ID");
            valid = false;
        }
        return valid;
    }

    private class DownloadUsersTask  extends AsyncTask<String,Void,String> {
        ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this, R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            // Show a progress dialog
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Authenticating...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String...strings) {
            String response = null;
            // Make the call
            try {
                // An exception is printed and leaves response null, which onPostExecute treats as
                // a failed login.
                response = httpServices.executeHttpGetWithRetry(strings[0], "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only null, or a body exactly equal to "False\n", counts as a failure. Any other
            // body, including "False" without the newline, logs the member in.
            if( result == null || result.equals("False\n") )
                onLoginFailed();
            else
                onLoginSuccess();

            // Dismissed after the callback, which may already have called finish on success.
            progressDialog.dismiss();
        }
    }
}
