package com.rentalio.kitaboocloud;

import android.app.Activity;

/**
 * Sign-in screen used when R.bool.LoginScreen_V2 is on; it goes with the V2 registration screen.
 */
public class NewLoginScreen extends LoginActivity {

    /**
     * Told when a sign-up code was accepted and when back is pressed on the login screen.
     */
    public interface LoginListner {
        void onLoginListnerCodeSuccess(String code, boolean isFromSignUp);

        void onBackPressedFromLogin();
    }

    @Override
    protected Class<? extends Activity> registrationScreen() {
        return NewRegistrationActivity.class;
    }
}
