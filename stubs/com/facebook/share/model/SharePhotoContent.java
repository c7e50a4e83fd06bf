// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Photos to share. */
public class SharePhotoContent implements ShareContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(Builder b) {
		photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(b.photos));
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	/** Builds a SharePhotoContent. */
	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			if (photo != null) {
				photos.add(photo);
			}
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(this);
		}
	}
}
