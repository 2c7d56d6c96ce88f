package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for the Google+ API: the person and account name come from the connected account.
 */
public class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static class PeopleApi {
		public static Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			return account == null ? null : new Person(account.name);
		}
	}

	public static class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.getAccount().name;
		}

		public static void clearDefaultAccount(GoogleApiClient client) {
			// Ignores the client and only sets a flag that connect reads, instead of clearing a
			// stored account.
			GoogleApiClient.accountCleared = true;
		}
	}
}
