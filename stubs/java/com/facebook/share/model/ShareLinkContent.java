/* Stand-in for the Facebook Android SDK (com.facebook.share.model): sharing needs Facebook's
 * servers, which can't be had here. The link a ShareDialog shows. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	private String title;
	private String description;
	private Uri url;
	private String caption;
	private Uri image;

	@Override
	public String toString() {
		return "ShareLinkContent{title=" + title + ", description=" + description + ", url=" + url + ", caption="
				+ caption + ", image=" + image + "}";
	}

	public static class Builder {
		private final ShareLinkContent content = new ShareLinkContent();

		public Builder setContentTitle(String title) {
			content.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			content.description = description;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			content.url = url;
			return this;
		}

		public Builder setContentCaption(String caption) {
			content.caption = caption;
			return this;
		}

		public Builder setImageUrl(Uri image) {
			content.image = image;
			return this;
		}

		/**
		 * Returns the one object this builder fills, so setters called later still change it; the
		 * SDK builds a new content on each call.
		 */
		public ShareLinkContent build() {
			return content;
		}
	}
}
