// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share.model;

import android.graphics.Bitmap;

/** One photo to share. */
public class SharePhoto {
	private final Bitmap bitmap;

	private SharePhoto(Builder b) {
		bitmap = b.bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Builds a SharePhoto. */
	public static class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(this);
		}
	}
}
