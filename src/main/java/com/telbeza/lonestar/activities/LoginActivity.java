package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.api.LonestarApi;
import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.DialogHelper;

import kotlin.Unit;

/**
 * Sign-in screen, started for result 7 by HomeActivity. A successful sign-in stores the user and
 * returns "account_link_action" = "link"; create account opens RegistrationVoucher (result 7),
 * whose result is handed on as it is; reset password sends a link to the typed email. The server's
 * answers may arrive off the main thread, so the screen is updated through runOnUiThread.
 */
public class LoginActivity extends BaseActivity {
    private EditText emailText;
    private EditText passwordText;
    private boolean voucherRedeemAttempted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        voucherRedeemAttempted = getIntent().getBooleanExtra("isVoucherRedeemAttempted", false);
        emailText = findViewById(R.id.login_email);
        passwordText = findViewById(R.id.login_password);

        findViewById(R.id.signInButton).setOnClickListener(v -> signIn());
        findViewById(R.id.txt_forgot_password).setOnClickListener(v -> resetPassword());
        findViewById(R.id.sign_out_and_disconnect).setOnClickListener(v -> finish());
        findViewById(R.id.btn_create_account).setOnClickListener(v -> {
            Intent registerIntent = new Intent(this, RegistrationVoucher.class);
            registerIntent.putExtra("isVoucherRedeemAttempted", voucherRedeemAttempted);
            startActivityForResult(registerIntent, 7);
        });
    }

    private void signIn() {
        LonestarApi.getInstance().login(emailText.getText().toString().trim(),
                passwordText.getText().toString(),
                response -> {
                    runOnUiThread(() -> onSignedIn(response));
                    return Unit.INSTANCE;
                },
                message -> {
                    showMessage(message);
                    return Unit.INSTANCE;
                });
    }

    /**
     * A redeem attempt that led here asks the caller for the redeem dialog, as the registration
     * screen does when opened from sign-in.
     */
    private void onSignedIn(LoginApiResponse response) {
        AppPreferences.setUserId(response.getUserId());
        AppPreferences.setEmail(response.getEmail());
        AppPreferences.setUserToken(response.getToken());
        AppPreferences.setSignedIn(true);

        Intent data = new Intent();
        data.putExtra("account_link_action", "link");
        data.putExtra("askForRedeemDialog", voucherRedeemAttempted);
        setResult(7, data);
        finish();
    }

    private void resetPassword() {
        LonestarApi.getInstance().resetPassword(emailText.getText().toString().trim(),
                response -> {
                    showMessage(response.getMessage());
                    return Unit.INSTANCE;
                },
                message -> {
                    showMessage(message);
                    return Unit.INSTANCE;
                });
    }

    private void showMessage(String message) {
        runOnUiThread(() -> DialogHelper.showAlert(this, getString(R.string.shortName), message));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && data != null) {
            setResult(7, data);
            finish();
        }
    }
}
