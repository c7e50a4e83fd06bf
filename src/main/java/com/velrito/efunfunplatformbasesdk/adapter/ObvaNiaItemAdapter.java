/*
 * Builds list rows for payment entries, each with an optional name and a logo, sized from the
 * height and width held by the base adapter. Rows use a portrait layout when height exceeds width
 * and a landscape layout otherwise. Logos are cached as files named after the last path segment of
 * their URL. A missing file starts an ImgDownloaderTask, which scales the image, writes it to the
 * cache and calls notifyDataSetChanged. The next getView then finds the cached file. The row
 * helpers read views from the viewHolder field, so getView must assign it before calling them.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileHelper;
import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

public class ObvaNiaItemAdapter extends VelritoBaseAdapter {
	public String TAG = "ObvaNiaItemAdapter";
	private List<ObvaNiaEntry> list;
	/**
	 * The helpers use this field instead of taking a parameter, so it is only meaningful after
	 * getView has set it for the current row.
	 */
	private ViewHolder viewHolder = new ViewHolder();
	/**
	 * Reset by downloadLogo on every row, depending on whether the SD card is available.
	 */
	private String payLogoPath;

	public ObvaNiaItemAdapter(Context context, List<ObvaNiaEntry> list,
			int height, int width) {
		super(context, height, width);
		this.list = list;
		payLogoPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/velrito/"
				+ VelritoConstant.GAME_CODE
				+ "/";
		// The result of mkdirs is ignored, so a failure shows up only later, when files cannot be
		// written.
		File saveFileDir = new File(payLogoPath);
		if (!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but getItem and the helpers still call list methods for
		// any position they are given.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Layout and view ids are looked up by name at run time, so these resources must exist
			// in the host package.
			convertView = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier(
							"velrito_payitem_layout", "layout",
							context.getPackageName()), parent, false);
			viewHolder.rootLayout = (LinearLayout) convertView
					.findViewById(context.getResources().getIdentifier(
							"eff_newpay_itemroot", "id",
							context.getPackageName()));

			viewHolder.payType = (TextView) convertView
					.findViewById(context.getResources().getIdentifier(
							"eff_newpay_name", "id", context.getPackageName()));

			viewHolder.logo = (ImageView) convertView.findViewById(context
					.getResources().getIdentifier("eff_logo_newpay", "id",
							context.getPackageName()));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (height > width) {
			setVertical(position);
		} else {
			setLandScape(position);
		}
		downloadLogo(position);

		return convertView;
	}

	@Override
	protected void setVertical() {

	}

	@Override
	protected void setLandScape() {

	}

	protected void setLandScape(int position) {
		setPayTypeText(position);
		// Type 1 rows show only the logo, so the text is hidden. Type 0 rows get their text from
		// setPayTypeText.
		if (list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		}
		// For example, width 1280 and height 720 give a root of 1228 x 102 and a name of 384 x
		// 102, since integer division turns 720/7 into 102.
		setViewLayoutParams(viewHolder.rootLayout, width * 96 / 100,
				height * 1 / 7);
		setViewLayoutParams(viewHolder.payType, width * 30 / 100, height * 1
				/ 7);
		setViewLayoutByHeight(viewHolder.logo, height * 1 / 7);
	}

	private void setPayTypeText(int position) {
		if (list.get(position).getType() == 0
				&& list.get(position).getGoldname() != null) {
			viewHolder.payType.setText(list.get(position).getGoldname());
		}
	}

	public void setVertical(int position) {
		setPayTypeText(position);
		if (list.get(position).getType() == 1) {
			viewHolder.payType.setVisibility(View.GONE);
		}
		// For example, width 720 and height 1280 give a root of 691 x 104 and a name of 288 x 104.
		setViewLayoutParams(viewHolder.rootLayout, width * 96 / 100,
				height * 104 / 1280);
		setViewLayoutParams(viewHolder.payType, width * 40 / 100, height * 104
				/ 1280);
		setViewLayoutByHeight(viewHolder.logo, height * 104 / 1280);
	}

	class ImgDownloaderTask extends AsyncTask<Object, Object, Bitmap> {
		private WeakReference<ImageView> imageViewReference;
		private ImageView image;
		private String path;
		private int position;

		public ImgDownloaderTask(ImageView image, String imgPath, int position) {
			imageViewReference = new WeakReference<ImageView>(image);
			this.path = imgPath;
			this.position = position;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The view is taken from the weak reference on the worker thread, and the task keeps a
			// strong reference to it from then on.
			image = imageViewReference.get();
			return downloadImg(path, position);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The bitmap is set as the image source here, while cached logos are set as the
			// background in downloadLogo.
			if (image != null && result != null) {
				image.setImageBitmap(result);
				notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	private Bitmap downloadImg(String urlString, int position) {
		// The file name is the text after the last "/", so ".../img/alipay.png" becomes
		// "alipay.png". A URL without "/" keeps the whole string.
		String filePath = payLogoPath
				+ list.get(position)
						.getPic_url()
						.substring(
								list.get(position).getPic_url().lastIndexOf("/") + 1,
								list.get(position).getPic_url().length());

		Bitmap result = null;
		// 网络图片
		try {
			URL url = new URL(urlString);
			result = compressImg(url, filePath, position);
		} catch (Exception e) {
			// Any failure, including a bad URL, is logged and returns null, so no image is set.
			VelritoLog.e(TAG, "download image is exception" + e.toString());
		}
		return result;
	}

	private Bitmap compressImg(URL url, String filePath, int position) {
		// 压缩图标并在sd卡上生成

		Bitmap resizeBmp = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(url.openStream(), null,
					null);
			
			// 获得图片的宽高
			int width = bitmap.getWidth(); 
			int height =bitmap.getHeight();

			int newWidth = 0; 
			int newHeight = 0; 
			// The shorter side becomes one sixth of the adapter height, and the other side keeps
			// the aspect ratio. With an adapter height of 720, a 200x100 image becomes 240x120 and
			// a 100x200 image becomes 120x240. A square image takes the else branch. The local
			// width and height hide the fields, which is why this.height is used.
			if (width>height) {
				int h = this.height * 1 / 6;
				newHeight = h;
				newWidth = h*width/height;
			}else {
				int w = this.height * 1 / 6;
				newWidth = w;
				newHeight = w*height/width;
			}
			resizeBmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
					true);

			byte[] buffer = VelritoSDKUtil.bitmapToBytes(resizeBmp);
			try {
				File saveFile = new File(filePath);
				// An existing cached file is never overwritten.
				if (!FileHelper.isFileExist(saveFile)) {
					FileHelper.writeFile(buffer, filePath);
				}
			} catch (SDUnavailableException e1) {
				// Storage errors are only logged; the scaled bitmap is still returned and shown.
				VelritoLog.e(TAG, "compressImg image is exception "
						+ e1.toString());
			} catch (SDNotEnouchSpaceException e2) {
				VelritoLog.e(TAG, "compressImg image is exception "
						+ e2.toString());
			}
		} catch (IOException e) {
			VelritoLog.e("VelritoGameListAdapter", "compressImg image is exception " + e.toString());
		}

		return resizeBmp;
	}

	private void downloadLogo(int position) {
		if (FileHelper.isSdCardAvailable()) {
			payLogoPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/velrito/"
					+ VelritoConstant.GAME_CODE
					+ "/";
		} else {
			payLogoPath = "./data/data/com.velrito.app/files/"
					+ "velrito/"
					+ VelritoConstant.GAME_CODE + "/";
		}
		File saveFileDir = new File(payLogoPath);
		if (!saveFileDir.exists()) {
			saveFileDir.mkdirs();
		}
		// A blank URL leaves the logo view as it was.
		if (!"".equals(list.get(position).getPic_url().trim())) {
			String icon_name = list
					.get(position)
					.getPic_url()
					.substring(
							list.get(position).getPic_url().lastIndexOf("/") + 1,
							list.get(position).getPic_url().length());

			// 在SD卡上如果已经存在了，那么就直接设置如imageiew否则就异步下载
			File saveFile = new File(payLogoPath, icon_name);
			// A missing file starts a download. An existing file is decoded and shown directly,
			// with no network call.
			if (!FileHelper.isFileExist(saveFile)) {
				ImgDownloaderTask task = new ImgDownloaderTask(viewHolder.logo,
						list.get(position).getPic_url().trim(), position);
				task.execute();
			} else {
				// payLogoPath already ends in "/", so the doubled separator is read as one.
				Bitmap bm = BitmapFactory.decodeFile(payLogoPath + "/"
						+ icon_name);
				if (bm != null) {
					// The source image is cleared so that only the background drawable shows.
					viewHolder.logo.setImageBitmap(null);
					viewHolder.logo
							.setBackgroundDrawable(new BitmapDrawable(context
									.getResources(), bm));
					// Logo-only rows stretch the logo to fill their parent.
					if (list.get(position).getType() == 1) {
						viewHolder.logo
								.setLayoutParams(new LinearLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT,
										android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
			}
		}
	}

	private class ViewHolder {
		public LinearLayout rootLayout;
		public TextView payType;
		public ImageView logo;
	}
}
