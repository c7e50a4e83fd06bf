// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share;

/** Holds the result type of a share. */
public interface Sharer {
	/** The outcome of a successful share. */
	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		/** The id of the new post, or null. */
		public String getPostId() {
			return postId;
		}
	}
}
