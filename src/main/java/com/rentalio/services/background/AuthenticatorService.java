/*
 * Binds the account framework to an AbstractAccountAuthenticator whose every callback returns
 * null, so the service only declares the account type and does no authentication. The
 * authenticator is built once in onCreate, and each bind returns its binder.
 */
package com.rentalio.services.background;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Owns the account type of the sync account (R.string.account_type, @xml/authenticator), so that
 * ApplicationController can add that account. The account holds no credentials: the user's token
 * lives in the database.
 */
public class AuthenticatorService extends Service {

	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// It is built here because the framework calls onCreate before onBind, so getIBinder
		// always has an instance.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}

	/**
	 * All seven overrides return null, so adding an account, confirming or updating credentials,
	 * asking for a token or its label, checking features or editing properties produce no screen
	 * or token here.
	 */
	private static class Authenticator extends AbstractAccountAuthenticator {

		Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			return null;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
				String authTokenType, String[] requiredFeatures, Bundle options) {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
				String[] features) {
			return null;
		}
	}
}
