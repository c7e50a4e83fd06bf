// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share.model;

/** Marks what a ShareDialog can show: ShareLinkContent or SharePhotoContent. */
public interface ShareContent {
}
