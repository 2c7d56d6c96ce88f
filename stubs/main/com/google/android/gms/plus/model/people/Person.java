package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ profile made from an account name: its part before '@' is the display
 * name; the account holds no photo and no gender (-1).
 */
public class Person {
	private final String accountName;

	public Person(String accountName) {
		this.accountName = accountName;
	}

	public String getDisplayName() {
		return accountName.split("@")[0];
	}

	public int getGender() {
		return -1;
	}

	public Image getImage() {
		return new Image();
	}

	public String getId() {
		return Integer.toHexString(accountName.hashCode());
	}

	public static class Image {
		public String getUrl() {
			return null;
		}
	}
}
