/*
 * Shares a photo rather than a link by overriding only getContent, so the rest of the sharing flow
 * is the link-share activity's.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * facebook图片分享：extra "bitmap"为PNG字节，其余同链接分享
 */
public class VelritoFacebookPhotoActivity extends
		VelritoFacebookLinkShareActivity {

	@Override
	protected ShareContent getContent() {
		byte[] bytes = getIntent().getByteArrayExtra("bitmap");
		// The bytes extra must be present, as its length is read directly; decodeByteArray gives a
		// null bitmap for bytes it cannot decode.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return new SharePhotoContent.Builder().addPhoto(
				new SharePhoto.Builder().setBitmap(bitmap).build()).build();
	}
}
