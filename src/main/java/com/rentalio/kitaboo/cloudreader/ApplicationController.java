/*
 * Sets up the app process: it initialises the service API with the server and client id strings,
 * makes sure a sync account exists, and watches every activity's lifecycle to tell when the app
 * leaves and returns to the foreground. A pause starts a short timer that marks the app as
 * backgrounded, and a resume cancels that timer. The two fields holding the flag and the pending
 * timer are shared by these callbacks. When the app comes back from the background, the stored
 * login time plus the re-login period is checked against the clock. If the session has expired,
 * downloads stop, users are logged out and the splash screen opens.
 */
package com.rentalio.kitaboo.cloudreader;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.rentalio.database.controller.DBController;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.SplashScreenActivity;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.adapter.KitabooServiceAPI;

public class ApplicationController extends Application
{
	/**
	 * Milliseconds a pause must last before the app counts as backgrounded, so that moving from
	 * one activity to the next does not count.
	 */
	public static final long	BACKGROUND_DELAY		= 500;

	/**
	 * Starts true so the first resume after launch also runs the expiry check.
	 */
	private boolean mInBackground                     = true;
	private Runnable mBackgroundTransition;
	private final Handler mBackgroundDelayHandler = new Handler();
	/**
	 * 24 × 60 × 60 × 1000, which turns the stored re-login period from days into milliseconds.
	 */
	private static final long MS_PER_DAY =  86400000;


	@Override
	public void onCreate()
	{
		super.onCreate();
		KitabooServiceAPI.getObject().init(this, this.getString(R.string.server_pointing), this.getString(R.string.clientid));
		addAccount();
		MultiDex.install(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityStopped(final Activity activity) { }
			@Override
			public void onActivityStarted(final Activity activity) { }
			@Override
			public void onActivitySaveInstanceState(final Activity activity,final Bundle outState) { }
			@Override
			public void onActivityDestroyed(final Activity activity) { }

			@Override
			public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
				// Runs for every activity created, not only the first one.
				DBController.getInstance(ApplicationController.this).getManager().initBookshelfDB(ApplicationController.this);
			}

			@Override
			public void onActivityResumed(final Activity activity)
			{
                // When activity A pauses and activity B resumes within 500 ms, the pending
                // transition is dropped here and the flag stays false.
                if(mBackgroundTransition != null) {
                    mBackgroundDelayHandler.removeCallbacks(mBackgroundTransition);
                    mBackgroundTransition = null;
                }

                if(mInBackground)
				{
					mInBackground = false;
					// A stored value of 7 gives 604800000 ms. A missing value gives 0, which turns
					// the expiry check off through the reloginDuration != 0 test below.
					long reloginDuration = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getLong("RELOGIN_TIME", 0) * MS_PER_DAY;
					long loginTime = getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getLong("LOGIN_TIME", 0);
					UserController.getInstance(ApplicationController.this).getUserVO().setLoginTime(loginTime);
					// For example, a login at time T with a 7-day period, resumed at T + 8 days,
					// is expired.
					if(UserController.getInstance(ApplicationController.this).getUserVO().getLoginTime() + reloginDuration < System.currentTimeMillis() && (reloginDuration != 0))
					{

						if(Constants.IS_DEBUG_ENABLED)
							Log.d("TEST"," User need to relogin ");

						// Downloads are stopped before logout, and the flag is set before the
						// splash screen starts, so that screen sees the session as expired.
						DownloadController.getInstance(ApplicationController.this).getDownloadManager().stopAllDownloads();
						DBController.getInstance(ApplicationController.this).getManager().logoutAllUsers();
						SplashScreenActivity.mIsSessionExpired = true;

						Intent splashLaunchIntent = new Intent(ApplicationController.this,SplashScreenActivity.class);
						// NEW_TASK is needed because the activity is started from the application
						// context.
						splashLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						splashLaunchIntent.setAction(Intent.ACTION_VIEW);
						startActivity(splashLaunchIntent);
					}

					if(Constants.IS_DEBUG_ENABLED)
						Log.d("TEST", " Application came to foreground from " + activity.getLocalClassName());
				}
			}

			@Override
			public void onActivityPaused(final Activity activity)
			{
				// Schedules only one transition: nothing happens if the app is already
				// backgrounded or a transition is already pending.
				if (!mInBackground && mBackgroundTransition == null)
				{

					mBackgroundTransition = new Runnable()
					{
						@Override
						public void run()
						{
							mInBackground = true;
							mBackgroundTransition = null;
							if(Constants.IS_DEBUG_ENABLED)
								Log.d("TEST","  Application went to background from "+activity.getLocalClassName());
						}
					};
					mBackgroundDelayHandler.postDelayed(mBackgroundTransition,BACKGROUND_DELAY);
				}
			}
		});
	}

    /**
     * Create a new account for the sync adapter.
     */
    private void addAccount()
    {

    	String acctType = getString(R.string.account_type);
    	final Account[] accounts = AccountManager.get(this).getAccountsByType(acctType);
        // An account is created only when none of this type exists, so later launches do not add
        // duplicates.
        if (accounts.length <= 0)
        {
        	// Create account, if it's missing.
        	Account account = new Account(getString(R.string.sync_adapter_label), acctType);
        	AccountManager am = AccountManager.get(this);

        	// Adds the account with no password and no user data.
        	am.addAccountExplicitly(account, null, null);
        	String authority = getString(R.string.account_authority);
        	// Marks the account syncable for the authority and turns on automatic sync.
        	ContentResolver.setIsSyncable(account, authority, 1);
        	ContentResolver.setSyncAutomatically(account, authority, true);
        }
    }

}
