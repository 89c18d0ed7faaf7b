/* Stand-in for the Facebook Android SDK (com.facebook.share): sharing needs Facebook's servers,
 * which can't be had here. */
package com.facebook.share;

public interface Sharer {

	/** The success of a share: the new post's id. */
	final class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}

		@Override
		public String toString() {
			return "Sharer.Result{postId=" + postId + "}";
		}
	}
}
