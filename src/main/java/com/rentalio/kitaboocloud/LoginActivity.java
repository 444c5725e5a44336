package com.rentalio.kitaboocloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sign-in screen: user name and password.
 */
public class LoginActivity extends Activity {

    /**
     * Told when a sign-up code was accepted and when back is pressed on the login screen.
     */
    public interface LoginListner {
        void onLoginListnerCodeSuccess(String code, boolean isFromSignUp);

        void onBackPressedFromLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }
}
