/* Stand-in for the Facebook Android SDK (com.facebook.share.model): game requests need Facebook's
 * servers, which can't be had here. The request a GameRequestDialog shows. */
package com.facebook.share.model;

public final class GameRequestContent {

	public enum ActionType {
		SEND, ASKFOR, TURN
	}

	private String to;
	private String title;
	private String message;
	private ActionType actionType;
	private String objectId;

	@Override
	public String toString() {
		return "GameRequestContent{to=" + to + ", title=" + title + ", message=" + message + ", actionType="
				+ actionType + ", objectId=" + objectId + "}";
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setTo(String to) {
			content.to = to;
			return this;
		}

		public Builder setTitle(String title) {
			content.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			content.actionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			content.objectId = objectId;
			return this;
		}

		/**
		 * Returns the one object this builder fills, so setters called later still change it; the
		 * SDK builds a new content on each call.
		 */
		public GameRequestContent build() {
			return content;
		}
	}
}
