/*
 * As in GameRequestContent, build returns the builder's single object rather than a new one each
 * call, unlike the SDK.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for a link to share, with its title, image and description.
 */
public class ShareLinkContent {
	public Uri contentUrl, imageUrl;
	public String contentTitle, contentDescription;

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentUrl(Uri url) {
			content.contentUrl = url;
			return this;
		}

		public Builder setContentTitle(String title) {
			content.contentTitle = title;
			return this;
		}

		public Builder setImageUrl(Uri url) {
			content.imageUrl = url;
			return this;
		}

		public Builder setContentDescription(String description) {
			content.contentDescription = description;
			return this;
		}

		public ShareLinkContent build() {
			return content;
		}
	}
}
