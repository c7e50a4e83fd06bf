/*
 * Renders account-recovery images. A template bitmap is copied into a new RGB_565 bitmap. Text
 * strips built by drawRect and drawRectLeft from TextView drawing caches are drawn onto the copy,
 * at positions scaled from a 720x1280 layout. saveBitmap then writes the result as a PNG under
 * external storage and broadcasts a media-scan intent. Text comes from the arguments and from
 * string resources that getResString looks up by name; the callers must check the returned path
 * against the NO_SDCARD and HAS_EXCEPTION sentinels.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * bitmap处理的工具类
 * 
 */
public class VelritoBitmapUtil {
	/**
	 * Sentinel results of saveBitmap: NO_SDCARD when external storage is not mounted,
	 * HAS_EXCEPTION when writing failed; a successful save returns a path that starts with
	 * filePath instead.
	 */
	public final static String NO_SDCARD = "no_sd_card";
	public final static String HAS_EXCEPTION = "has_exception";
	
	/**
	 * Opening HTML tag for the title strips; it is paired with FontColorEnd and parsed by
	 * Html.fromHtml, so the colour applies only to text wrapped by both tags.
	 */
	private static String FontColor = "<font color=\"#4a5a60\">";
	
	private static String FontColorEnd = "</font>";
	
	/**
	 * 判断SD卡是否挂载
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 获取sdcard路径
	 * 
	 * @return
	 */
	public static String getSdCardPath() {
		// An empty string, not null, signals that no storage is mounted, so callers must test for
		// emptiness.
		String sdcardPath = "";
		if (hasSDCard()) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
		}
		return sdcardPath;
	}

	public static String saveBitmap(Bitmap b, Context activity) {

		return saveBitmap(b, "", activity);
	}

	public static String saveBitmap(Bitmap b, String filePath, Context activity) {
		return saveBitmap(b, filePath, "velrito_uid_recovery.png", activity);
	}

	/**
	 * filePath is relative to the external storage root and should begin with a slash, because it
	 * is concatenated directly: filePath "/velrito/X" and the default name write to
	 * root/velrito/X/velrito_uid_recovery.png and return "/velrito/X/velrito_uid_recovery.png",
	 * without the root.
	 */
	public static String saveBitmap(Bitmap b, String filePath,
			String fileName, Context activity) {
		FileOutputStream fout = null;
		try {
			if (hasSDCard()) {
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getPath();
				String basePath = sdcardPath + filePath + "/";
				String path = basePath + fileName;
				// Before the image is written, FileUtil.writeFile is handed the same directory,
				// the name game_name_file.db and the game_name string resource; if that resource
				// is missing the lookup throws, and the catch returns HAS_EXCEPTION.
				FileUtil.writeFile(sdcardPath+filePath, "game_name_file.db", activity.getString(activity.getResources().getIdentifier("game_name", "string",
			            activity.getPackageName())));
				// The directory chain is created first, since createNewFile fails when a parent is
				// missing.
				File file = new File(basePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				fout = new FileOutputStream(file);
				// The quality value has no effect on lossless PNG. The caller's bitmap is recycled
				// right after this, so it must not be drawn or reused once this method returns.
				b.compress(Bitmap.CompressFormat.PNG, 100, fout);
				b.recycle();
				// Asks the media scanner to index the new file so that gallery apps can list it.
				Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			     Uri localUri = Uri.fromFile(file);
			     localIntent.setData(localUri);
				activity.sendBroadcast(localIntent);
				fout.flush();// 是缓冲区的都写到他指向的文件中

				if (fout != null) {
					fout.close();
				}

				return filePath + "/" + fileName;
			}
		} catch (Exception e) {
			VelritoLog.e("Exception", e.toString());
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e1) {
					VelritoLog.e("Exception", e1.toString());
				}
			}
			return HAS_EXCEPTION;
		}
		// Reached only when no storage is mounted; nothing is written.
		return NO_SDCARD;

	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(new File(url));
			BitmapDrawable d = new BitmapDrawable(fis);
			bitmap = d.getBitmap();
			if (fis != null) {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Renders HTML text into a bitmap of exactly width x heigh. A detached TextView is measured
	 * with EXACTLY specs, laid out, and its drawing cache returned. Text is black and centred
	 * unless it contains the game_name string resource, in which case it is white and
	 * left-aligned. size is in pixels, not sp.
	 */
	public static Bitmap drawRect(Context activity, String s, int width,
			int heigh, int color, float size) {
		TextView textView = new TextView(activity);
		int textColor = Color.BLACK;
		int gravity = Gravity.CENTER;
		if(s.contains(activity.getString(activity.getResources().getIdentifier("game_name", "string",
	            activity.getPackageName())))){
			textColor = Color.WHITE;
			gravity = Gravity.LEFT;
		}
		
		textView.setText(Html.fromHtml(s));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size );
		textView.setDrawingCacheEnabled(true);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(heigh,
				View.MeasureSpec.EXACTLY);
		textView.measure(widthSpec, heightSpec);
		textView.layout(0, 0, textView.getMeasuredWidth(),
				textView.getMeasuredHeight());
		textView.setBackgroundColor(color);
		textView.setTextColor(textColor);
		textView.setGravity(gravity);
		textView.buildDrawingCache();
		return textView.getDrawingCache();
	}
	
	/**
	 * Renders the same way as drawRect but is always left-aligned; the game_name check changes
	 * only the colour, to white.
	 */
	public static Bitmap drawRectLeft(Context activity, String s, int width,
			int heigh, int color, float size) {
		TextView textView = new TextView(activity);
		int textColor = Color.BLACK;
		int gravity = Gravity.LEFT;
		if(s.contains(activity.getString(activity.getResources().getIdentifier("game_name", "string",
	            activity.getPackageName())))){
			textColor = Color.WHITE;
			gravity = Gravity.LEFT;
		}
		
		textView.setText(Html.fromHtml(s));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size );
		textView.setDrawingCacheEnabled(true);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(heigh,
				View.MeasureSpec.EXACTLY);
		textView.measure(widthSpec, heightSpec);
		textView.layout(0, 0, textView.getMeasuredWidth(),
				textView.getMeasuredHeight());
		textView.setBackgroundColor(color);
		textView.setTextColor(textColor);
		textView.setGravity(gravity);
		textView.buildDrawingCache();
		return textView.getDrawingCache();
	}

	public static String saveIdRecoveryBitmap(Context activity, Bitmap srcBitmap,
			String uid, String recovery) {
		return saveIdRecoveryBitmapNew(activity, srcBitmap, uid, recovery);
	}

	 /**
	  * Draws the uid, the recovery code, their titles and a game-name notice onto a copy of
	  * srcBitmap. The copy is saved under /velrito/GAME_CODE with the default file name;
	  * saveBitmap recycles the copy, while srcBitmap is only read.
	  */
	 public static String saveIdRecoveryBitmapNew(Context activity, Bitmap srcBitmap,
	 String uid, String recovery) {
		 // The transparent #00000000 backgrounds given to the strips below let the template show
		 // through around the text.
		 Bitmap nBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),
				 srcBitmap.getHeight(), Config.RGB_565);
		 Canvas canvas = new Canvas(nBitmap);
		 // draw src into
		 canvas.drawBitmap(srcBitmap, 0, 0, null);
		 String Game_name_notice_1 = getResString(activity,"eff_find_back_gamename_notice1");
		 String Game_name_notice_2 = getResString(activity,"eff_find_back_gamename_notice2"); 
		 // The game name sits in a black font tag between two notice strings, so drawRect finds
		 // the game_name string in it: the notice is drawn white and left-aligned, and the name
		 // itself keeps the tag's black.
		 String game_name_text = Game_name_notice_1 + "<font color=\"#000000\"> " + getResString(activity, "game_name") + " " + "</font>" + Game_name_notice_2;
		 String filePath = "/velrito/"+VelritoConstant.GAME_CODE;
		 // The product is divided as integers before widening to float: a 720-pixel-wide template
		 // gives 720*25/360 = 50 px, and a 1080-pixel one gives 75.
		 float size = srcBitmap.getWidth() * 25/ 360;
		 Bitmap uidBitmap = drawRect(activity, uid,
				 srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 60 / 1280,
				 Color.parseColor("#00000000"), size);
		 
		 Bitmap recoveryBitmap = drawRect(activity, recovery,
				 srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 60 / 1280,
				 Color.parseColor("#00000000"), size);
		 
		 Bitmap gameNameBitmap = drawRect(activity, game_name_text,
				 srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 60 / 1280,
				 Color.parseColor("#00000000"), srcBitmap.getWidth() * 26/ 720);
		 
		 float sizeTT = srcBitmap.getWidth() * 16/ 360;
		 String color = "#00000000";
		 String backUid = getResString(activity,"eff_find_picture_back_uid");
		 String backRecode = getResString(activity,"eff_find_picture_back_recode");
		 String backInfo = getResString(activity,"eff_find_picture_back_info");
		 Bitmap uidTitle = drawRectLeft(activity,
				 FontColor + backUid + FontColorEnd,
				 srcBitmap.getWidth()*610 / 720, srcBitmap.getHeight() * 60 / 1280,
				 Color.parseColor(color), sizeTT);
		 
		 Bitmap recoveryTitle = drawRectLeft(activity,
				 FontColor + backRecode + FontColorEnd,
				 srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 60 / 1280,
				 Color.parseColor(color), sizeTT);
		 
		 Bitmap gameNameTitle = drawRectLeft(activity,
				 FontColor + backInfo + FontColorEnd,
				 srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 100 / 1280,
				 Color.parseColor(color), sizeTT);
		 
		 // Offsets scale from a 720x1280 layout. On a 1080x1920 template the uid strip lands at x
		 // = 1080*60/720 = 90 and y = 1920*480/1280 = 720. The /640 ratios use the same scale,
		 // with 510/640 equal to 1020/1280.
		 canvas.drawBitmap(uidBitmap, canvas.getWidth() * 60 / 720,
				 canvas.getHeight() * 480 / 1280, null);
		 canvas.drawBitmap(recoveryBitmap, canvas.getWidth() * 60 / 720,
				 canvas.getHeight() * 730 / 1280, null);
		 canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 60 / 720,
				 canvas.getHeight() * 510 / 640, null);
		 
		 // Titles sit above their values: the uid title at 410/1280 over the uid value at
		 // 480/1280, and the recovery title at 656/1280 over the recovery value at 730/1280.
		 canvas.drawBitmap(uidTitle, canvas.getWidth() * 140 / 720,
				 canvas.getHeight() * 410 / 1280, null);
		 canvas.drawBitmap(recoveryTitle, canvas.getWidth() * 140 / 720,
				 canvas.getHeight() * 656 / 1280, null);
		 canvas.drawBitmap(gameNameTitle, canvas.getWidth() * 30/ 720,
				 canvas.getHeight() *440 / 640, null);
		 
		 canvas.save(Canvas.ALL_SAVE_FLAG);
		 canvas.restore();
		 // The strips can be recycled here because the canvas has already copied their pixels into
		 // nBitmap.
		 uidBitmap.recycle();
		 recoveryBitmap.recycle();
		 gameNameBitmap.recycle();
		 uidTitle.recycle();
		 recoveryTitle.recycle();
		 gameNameTitle.recycle();
		 
		 return saveBitmap(nBitmap, filePath, activity);
	 }
	 
	/**
	 * Same composition for a single account: the account value is drawn on a white strip, and the
	 * file is named after it, so account abc saves velrito_abc.png in /velrito/GAME_CODE.
	 */
	public static String saveVelritoCountBitmap(Context activity,
			Bitmap srcBitmap, String account) {
		Bitmap nBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),
				srcBitmap.getHeight(), Config.RGB_565);
		Canvas canvas = new Canvas(nBitmap);
		// draw src into
		canvas.drawBitmap(srcBitmap, 0, 0, null);
		String Findback_gamename_notice_1 = getResString(activity,"eff_find_back_gamename_account_notice1");
		String Findback_gamename_notice_2 = getResString(activity,"eff_find_back_gamename_account_notice2"); 
		String game_name_text = Findback_gamename_notice_1 + "<font color=\"#000000\"> " + getResString(activity, "game_name") + " " + "</font>" + Findback_gamename_notice_2;
		
		String filePath = "/velrito/"+VelritoConstant.GAME_CODE;
		// With a 720-pixel-wide template this is 720*19/360 = 38 px, shared by the account value
		// and its title.
		float size = srcBitmap.getWidth() * 19 / 360;
		Bitmap accountBitmap = drawRect(activity, account,
				srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 60 / 1280,
				Color.WHITE, size);

		Bitmap gameNameBitmap = drawRect(activity, game_name_text,
				srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 90 / 1280,
				Color.parseColor("#00000000"), srcBitmap.getWidth() * 30/ 720);
		
		String accountTitle = getResString(activity,"eff_find_picture_efun_account");
		String gameNameTitle = getResString(activity,"eff_find_picture_back_info");
		
		Bitmap accountTitleBitmap = drawRectLeft(activity,
				FontColor + accountTitle + FontColorEnd,
				srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 90 / 1280,
				Color.parseColor("#00000000"), size);
		
		Bitmap gameNameTitleBitmap = drawRectLeft(activity,
				FontColor + gameNameTitle + FontColorEnd,
				srcBitmap.getWidth() * 610 / 720, srcBitmap.getHeight() * 90 / 1280,
				Color.parseColor("#00000000"), srcBitmap.getWidth() * 30 / 720);

		canvas.drawBitmap(accountBitmap, canvas.getWidth() * 60 / 720,
				canvas.getHeight() * 570 / 1280, null);
		canvas.drawBitmap(gameNameBitmap, canvas.getWidth() * 60 / 720,
				canvas.getHeight() * 820/ 1280, null);
		canvas.drawBitmap(accountTitleBitmap, canvas.getWidth() * 140 / 720,
				canvas.getHeight() * 496 / 1280, null);
		canvas.drawBitmap(gameNameTitleBitmap, canvas.getWidth() * 30/ 720,
				canvas.getHeight() * 700 / 1280, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		accountBitmap.recycle();
		gameNameBitmap.recycle();
		accountTitleBitmap.recycle();
		gameNameTitleBitmap.recycle();
		
		return saveBitmap(nBitmap, filePath, "velrito_" + account + ".png", activity);
	}
	
	/**
	 * Looks up a string resource by name at runtime; an unknown name makes getIdentifier return 0
	 * and getString throw Resources.NotFoundException.
	 */
	private static String getResString(Context context,String id){
		return context.getString(context.getResources().getIdentifier(
		id, "string", context.getPackageName()));
	}
}
