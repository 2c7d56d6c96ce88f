/*
 * Unlike the Facebook SDK, whose build creates a new content each call, build here returns the
 * builder's one object, so setters after build change content already built.
 */
package com.facebook.share.model;

/**
 * Stand-in for a game request: its message and recipient.
 */
public class GameRequestContent {
	public String message, to;

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public Builder setTo(String to) {
			content.to = to;
			return this;
		}

		public GameRequestContent build() {
			return content;
		}
	}
}
