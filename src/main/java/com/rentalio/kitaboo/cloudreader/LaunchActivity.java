/*
 * Routes each launch of the app and always finishes itself. An intent flagged as session-expired
 * opens one of two login screens, chosen by a boolean resource, in a fresh task. Otherwise a
 * duplicate launcher start is dropped, and the splash screen opens with any incoming data URI.
 */
package com.rentalio.kitaboo.cloudreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rentalio.kitaboocloud.LoginActivity;
import com.rentalio.kitaboocloud.NewLoginScreen;
import com.rentalio.kitaboocloud.SplashScreenActivity;

public class LaunchActivity extends Activity {

	private boolean isSessionExpired;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent incomingIntent = getIntent();
		incomingIntent.getAction();
		Uri data = incomingIntent.getData();
		try {
			// If the intent has no extras, the exception is caught and the flag stays false.
			isSessionExpired = incomingIntent.getExtras().getBoolean(
					"isSessionExpired");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (isSessionExpired) {
			Intent login;
			if (getApplicationContext().getResources().getBoolean(R.bool.LoginScreen_V2))
                                login = new Intent(this, NewLoginScreen.class);
			else
                                login = new Intent(this, LoginActivity.class);
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
			// screens from the expired session.
			login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			startActivity(login);
			finish();
		} else {
			// A launcher tap while the app already runs can deliver MAIN/LAUNCHER to an instance
			// that is not the task root. Finishing it brings back the existing task instead of
			// restarting the splash screen.
			if (!isTaskRoot()) {
				final Intent intent = getIntent();
				final String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& intentAction != null
						&& intentAction.equals(Intent.ACTION_MAIN)) {
					finish();
					return;
				}
			}

			Intent splashLaunchIntent = new Intent(this, SplashScreenActivity.class);
			// A deep-link URI is passed on to the splash screen with the VIEW action.
			if (data != null) {

				splashLaunchIntent.setData(data);
				splashLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				splashLaunchIntent.setAction(Intent.ACTION_VIEW);

			}

			startActivity(splashLaunchIntent);
			overridePendingTransition(0, 0);
			finish();
		}

	}

}
