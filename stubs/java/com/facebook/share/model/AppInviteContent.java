/* Stand-in for the Facebook Android SDK (com.facebook.share.model): app invites need Facebook's
 * servers, which can't be had here. The invite an AppInviteDialog shows. */
package com.facebook.share.model;

public final class AppInviteContent {

	private String applinkUrl;
	private String previewImageUrl;

	@Override
	public String toString() {
		return "AppInviteContent{applinkUrl=" + applinkUrl + ", previewImageUrl=" + previewImageUrl + "}";
	}

	public static class Builder {
		private final AppInviteContent content = new AppInviteContent();

		public Builder setApplinkUrl(String url) {
			content.applinkUrl = url;
			return this;
		}

		public Builder setPreviewImageUrl(String url) {
			content.previewImageUrl = url;
			return this;
		}

		public AppInviteContent build() {
			return content;
		}
	}
}
