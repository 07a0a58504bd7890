/*
 * Handles the shipper's login form: it checks that both fields are filled, posts mobile and
 * password to the shipper server's "login" path, and shows a ProgressHUD while the request runs. A
 * JSON object answer is handed to UserAuth to be stored, and then the screen closes. A failure
 * shows the ServerError message as a toast. The HUD is kept in a field and cleared through one
 * helper, so the callbacks and onDestroy can each try to close it without clashing.
 */
package com.elrotro.freight.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.elrotro.freight.hud.ProgressHUD;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.shipper.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs the shipper in with mobile and password, keeps the user in UserAuth and closes.
 */
public class LoginActivity extends Activity {

    private TextView mMobileView, mPasswordView;
    private ProgressHUD mHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_activity_login);

        mMobileView = (TextView) findViewById(R.id.mobileTextView);
        mPasswordView = (TextView) findViewById(R.id.passwordTextView);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels requests with the same context that login() passed to post, so no callback runs
        // against a destroyed activity.
        NetworkClient.shareInstance().cancel(this);
        // Closes a HUD that is still up, so its dialog does not outlive the activity's window.
        dismissHUD();
        super.onDestroy();
    }

    private void login() {
        // The mobile number is trimmed but the password is not, so spaces the user typed in the
        // password are sent as they are.
        String mobile = mMobileView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (mobile.equals("") || password.equals("")) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The HUD cannot be cancelled, so the user cannot leave or press login again until one of
        // the callbacks dismisses it.
        mHud = ProgressHUD.show(this, "正在登录...", true, false, null);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        NetworkClient.shareInstance().post(this, NetworkClient.shipperBaseUrl, "login", params, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissHUD();
                // Stores the fields from the answer before finish(), so whichever screen resumes
                // next already sees the login.
                UserAuth.getInstance(LoginActivity.this).login(response);
                finish();
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array answer only closes the HUD; the screen stays open and nothing is
                // stored.
                dismissHUD();
            }

            @Override
            public void onFailure(ServerError serverError) {
                dismissHUD();
                Toast.makeText(LoginActivity.this, serverError.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the field after dismissing, so a second call, such as from onDestroy after a
     * callback, does nothing.
     */
    private void dismissHUD() {
        if (mHud != null) {
            mHud.dismiss();
            mHud = null;
        }
    }
}
