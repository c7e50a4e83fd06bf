/*
 * Account recovery screen with two ViewPager pages built by VelritoFindBackBody: page 0 is
 * official recovery and page 1 is direct try-play recovery, each backed by an injected action.
 * requestSuccess handles replies by request type. Type 8 replies show mapped error messages. Type
 * 23 replies drive the direct-recovery flow. For type 23 code 10000, the flow first saves an image
 * for the recovered account name. It then stores the bind state and account in platform storage
 * and in files on the SD card, and finally opens VelritoLoginActivity with that name. setVertical
 * and setLandScape size views as fractions of the screen.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找回账号，主页面
 */
@ContentViewInject(defType = "layout", name = "velrito_findback_acount")
public class VelritoFindBackAccountActivity extends VelritoBaseView {
	/**
	 * Index of the selected page: 0 for official, 1 for try-play. The page listener and onClick
	 * keep it in step with the pager.
	 */
	private int currentPage = 0;
	@ActionInject
	private VelritoForgetPassAction officialAction;
	@ViewInject(defType = "id", name = "eff_tv_official_findback", onClick = "onClick")
	private TextView officialTile;//官方找回
	@ViewInject(defType = "id", name = "eff_ly_findback_title")
	private LinearLayout titleLayout;
	@ActionInject
	private VelritoTryPlayFindbackAction tryPlayAction;
	@ViewInject(defType = "id", name = "eff_tv_try_play_find_back", onClick = "onClick")
	private TextView tryPlayTitle ;//直接找回
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(defType = "id", name = "eff_vp_vPager")
	private ViewPager viewPage;
	private List<View> views;
	private VelritoFindBackBody body;
	/**
	 * Directory on the SD card that holds bindAccount_file.db and the velrito_<account>.png image
	 * read in getBindAccount.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
							+ VelritoConstant.GAME_CODE;

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Type 8 replies carry a code looked up in getVelritoMsgMap. A known code shows its
		// message, and code 9905 also calls holdSubmit on the body. An unknown code gives null and
		// shows the generic failure text instead.
		if (form.getRequestType() == 8) {
			String code = form.getData().get("code").toString();
			String msg = getErrorMsg(code);
			if (msg != null) {
				showToast(msg);
				if ("9905".equals(code)) {
					body.holdSubmit();
				}
				return;
			} else {
				showToast(getResString("velrito_request_faile"));
			}

		} else if (form.getRequestType() == 23) {
			String code = form.getData().get("code").toString();
			String msg = form.getData().get("msg").toString();
			if ("10000".equals(code)) {
				// The name is captured for both listeners. Pressing the button and cancelling the
				// dialog both lead to saveUnameBitmap, so dismissing still continues the flow.
				final String uname = form.getData().get("uname").toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						getResString("eff_find_back_dialog_title_10000"))
						.setMessage(
								getResString("eff_find_back_dialog_message_10000"))
						.setPositiveButton(
								getResString("velrito_retry"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										saveUnameBitmap(uname);
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								saveUnameBitmap(uname);
							}
						}).show();
			} else if ("10008".equals(code)
					|| "10007".equals(code)) {
				String info = "";
				if ("10008".equals(code)) {
					info = getResString("eff_find_back_code_10008");
				} else {
					info = getResString("eff_find_back_dialog_title_10007");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(info)
						.setMessage(
								getResString("eff_find_back_dialog_message_10007"))
						.setPositiveButton(getResString("velrito_retry"),
								new DialogInterface.OnClickListener() {
									// Opens login pre-filled with the bound account from
									// getBindAccount, which may restore it from the SD card file,
									// then closes this screen.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 去登陆界面
										gotoLoginPage(getBindAccount());
										dialog.dismiss();
										finish();
									}
								}).show();
			} else {
				// The server message is replaced for 10004 and 10009, gets the error code appended
				// for 10006 and 11111, and is shown unchanged otherwise. For example, code 10006
				// with msg "X" toasts "X," followed by the error-code label and "10006".
				if ("10004".equals(code)) {
					msg = getResString("eff_find_back_bind_fail") + ","
							+ getResString("velrito_error_code") + code;
				} else if ("10009".equals(code)) {
					msg = getResString("eff_find_back_code_10009");
				} else if ("10006".equals(code)
						|| "11111".equals(code)) {
					msg = msg + "," + getResString("velrito_error_code") + code;
				}
				showToast(msg);
			}
		}
	}

	/**
	 * 保存玩家图片 邦定信息
	 */
	private void saveUnameBitmap(final String uname) {
		@SuppressWarnings("deprecation")
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier(
						"eff_guest_tryplay_findback_account_save",
						"drawable", getPackageName()));
		String filePath = VelritoBitmapUtil.saveVelritoCountBitmap(this, bmp, uname);
		// saveVelritoCountBitmap reports failure with the "has_exception" marker rather than null;
		// on failure nothing is bound and no dialog is shown.
		if(!filePath.equals("has_exception")){
			// Both confirming and cancelling this dialog go on to saveBindInfo, so the bind is
			// recorded once the image is saved whichever way the user leaves.
			AlertDialog.Builder builder  = new AlertDialog.Builder(this);
			builder.setPositiveButton(getResString("eff_find_back_picture_have_save"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					saveBindInfo(uname);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					saveBindInfo(uname);
				}
			}).show();
		}
	}
	/**
	 * 保存绑定信息
	 */
	private void saveBindInfo(String uname) {
		// Platform storage is updated first. The SD card copies are written only when the card is
		// available, and an IOException is only printed, so login still opens with the account.
		VelritoBasePlatform.getInstance().setIsBindState(this, true);
		VelritoBasePlatform.getInstance().setBindAccount(this, uname);
		//存入文件
		if (FileUtil.isSdCardAvailable()) {
			try {
				FileUtil.writeFile(FileUtil.getSdCardPath()
						+ "/velrito/" + VelritoConstant.GAME_CODE,
						"isBindState_file.db", "true");
				FileUtil.writeFile(FileUtil.getSdCardPath()
						+ "/velrito/" + VelritoConstant.GAME_CODE,
						"bindAccount_file.db", uname);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		gotoLoginPage(uname);
		finish();
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}

	/**
	 * 错误消息
	 */
	private String getErrorMsg(String errCode) {
		// Returns null for any code not in the map, which requestSuccess treats as a generic
		// failure.
		return getVelritoMsgMap().get(errCode);
	}

	/**
	 * 所有错误集合
	 */
	private Map<String, String> getVelritoMsgMap() {
		// A new map is built on every call. Codes 1001 and 1021 share the same message.
		Map<String, String> velritoForgetMap = new HashMap<String, String>();
		velritoForgetMap.put("1006",
				getResString("velrito_verify_fail"));// 验证码输入错误
		velritoForgetMap.put("1001",
				getResString("velrito_email_err"));// 邮箱错误
		velritoForgetMap.put("1005",
				getResString("velrito_email_format"));// 邮箱非法
		velritoForgetMap.put("1022",
				getResString("velrito_email_notequals"));// 绑定信息不一致
		velritoForgetMap.put("1020",
				getResString("velrito_email_sendfail"));// 发送邮件失败
		velritoForgetMap.put("1021",
				getResString("velrito_email_err"));// 邮箱错误
		velritoForgetMap.put("9905",
				getResString("velrito_email_suc"));// 邮箱已经发送
		return velritoForgetMap;
	}

	@Override
	public void init() {
		super.init();
		// When isGuest returns "NO", the official tab is hidden, and onClick also refuses to
		// switch to the try-play page.
		String guest = VelritoSDKUtil.isGuest(this);
		if("NO".equals(guest)){
			officialTile.setVisibility(View.GONE);
		}
		// The order of insertion fixes the page indices: the official view is 0 and the try-play
		// view is 1, matching onPageSelected and onClick.
		views = new ArrayList<View>();
		body = new VelritoFindBackBody(this);
		body.setOfficialAction(officialAction);
		body.setTryPlayAction(tryPlayAction);
		views.add(body.getOfficial());
		views.add(body.getTryPlay());
		viewPage.setAdapter(new MyAdapter());
		// The selected tab gets white text and its blue background, and the other tab gets the
		// findback color and its plain background.
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				VelritoLog.i("FindBackAccount", "onPageSelected:"+position);
				if (position == 0) {
					currentPage = 0;
					officialTile.setTextColor(ResLoader.getColor(
							VelritoFindBackAccountActivity.this, "eff_white"));
					tryPlayTitle.setTextColor(ResLoader.getColor(
							VelritoFindBackAccountActivity.this,
							"eff_findback"));
					officialTile.setBackground(ResLoader.getDrawable(
							VelritoFindBackAccountActivity.this,
							"eff_find_back_official_blue"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(
							VelritoFindBackAccountActivity.this,
							"eff_find_back_try_play"));
				} else if (position == 1) {
					currentPage = 1;
					officialTile.setTextColor(ResLoader.getColor(
							VelritoFindBackAccountActivity.this,
							"eff_findback"));
					tryPlayTitle.setTextColor(ResLoader.getColor(
							VelritoFindBackAccountActivity.this, "eff_white"));
					officialTile.setBackground(ResLoader.getDrawable(
							VelritoFindBackAccountActivity.this,
							"eff_find_back_official"));
					tryPlayTitle.setBackground(ResLoader.getDrawable(
							VelritoFindBackAccountActivity.this,
							"eff_find_back_try_play_blue"));

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Bound to the back button and both tab titles through the onClick names in their ViewInject
	 * annotations.
	 */
	public void onClick(View v) {
		if (v == eff_back) {
			finish();
		} else if (v == officialTile) {
			viewPage.setCurrentItem(0);
			currentPage = 0;
		} else if (v == tryPlayTitle) {
			// The try-play page opens only when isGuest is not "NO". Otherwise the tap does
			// nothing.
			String isGuest = VelritoSDKUtil.isGuest(this);
			if(!"NO".equals(isGuest)){
				viewPage.setCurrentItem(1);
				currentPage = 1;
			}
		}
	}

	/**
	 * 去登录界面，传入要登陆的账号
	 */
	private void gotoLoginPage(String findbackName) {
		Intent intent = new Intent(this, VelritoLoginActivity.class);
		intent.putExtra("findback_name", findbackName);
		startActivity(intent);
	}

	@Override
	public void setVertical() {
		eff_layout_root.setBackground(ResLoader.getDrawable(
				VelritoFindBackAccountActivity.this, "velrito_layout_bg_s"));
		// Sizes are fractions of screen width or height applied through su. For example, on a
		// 720px-wide portrait screen the Chinese tab text is 720 × 0.0555 ≈ 40px.
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		su.setViewLayoutParams(titleLayout, 0.8888889f, 0.09375f);
		String langue = VelritoSDKUtil.getLanguage();
		if ("zh".equals(langue)) {
			officialTile.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    su.getScreenWidth() * 0.055555556f);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    su.getScreenWidth() * 0.055555556f);
		} else {
			officialTile.setMaxLines(2);
			officialTile.setSingleLine(false);
			// Other languages allow two lines and use SP units. At 720px width that gives 720 ×
			// 0.0278 ≈ 20sp.
			officialTile.setTextSize(TypedValue.COMPLEX_UNIT_SP,su.getScreenWidth()*0.027777778f);
			tryPlayTitle.setMaxLines(2);
			tryPlayTitle.setSingleLine(false);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,su.getScreenWidth()*0.027777778f);
		}
		su.setViewLayoutMagin(titleLayout, 0.097222224f, 1);
		body.setVertical(true);
		body.setVertical(false);
	}

	@Override
	public void setLandScape() {
		eff_layout_root.setBackground(ResLoader.getDrawable(
				VelritoFindBackAccountActivity.this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		su.setViewLayoutParams(titleLayout, 0.7984375f, 0.11111111f);
		String langue = VelritoSDKUtil.getLanguage();
		if ("zh".equals(langue)) {
			officialTile.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    su.getScreenHeight() * 0.015625f);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    su.getScreenHeight() * 0.015625f);
		} else {
			officialTile.setMaxLines(2);
			officialTile.setSingleLine(false);
			officialTile.setTextSize(TypedValue.COMPLEX_UNIT_SP,su.getScreenHeight()*0.015625f);
			tryPlayTitle.setMaxLines(2);
			tryPlayTitle.setSingleLine(false);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,su.getScreenHeight()*0.015625f);
		}
		body.setLandScape(true);
		body.setLandScape(false);
	}

	/**
	 * 获取绑定用户
	 */
	private String getBindAccount() {
		// Platform storage is the primary source. If it is empty and the file exists, the file
		// value is read and written back to platform storage. If the file is missing, the current
		// value is written to it, even when empty. On an IOException the platform value is used.
		String bindAccount = VelritoBasePlatform.getInstance().getBindAccount(this);
		boolean flag = FileUtil.isFileExist(filePath, "bindAccount_file.db");
		try {
			if ("".equals(bindAccount) && flag) {
				bindAccount = FileUtil.readFile(filePath, "bindAccount_file.db");
				if (bindAccount == null) {
					bindAccount = "";
				}
				if (!"".equals(bindAccount)) {
					VelritoBasePlatform.getInstance().setBindAccount(this, bindAccount);
				}
			} else {
				if(!flag){
					FileUtil.writeFile(filePath, "bindAccount_file.db", bindAccount);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			bindAccount = VelritoBasePlatform.getInstance().getBindAccount(this);
		}

		// The account image is regenerated when a bound account exists but its
		// velrito_<account>.png is missing.
		if (!"".equals(bindAccount) && !FileUtil.isFileExist(filePath, "velrito_"+bindAccount+".png")) {
			// Rebuilds the account image from the same drawable used after a successful recovery,
			// so the saved picture can exist again for a restored account.
			@SuppressWarnings("deprecation")
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
			VelritoBitmapUtil.saveVelritoCountBitmap(this, bmp, bindAccount);
		}
		disLoading();
		return bindAccount;
	}

	/**
	 * Serves the two views built in init. instantiateItem adds and returns the view itself, so
	 * isViewFromObject can compare by identity. destroyItem leaves the views in place.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPage.addView(views.get(position));
			return views.get(position);
		}
	}

	/**
	 * Expose the base class's screen dimensions to code that only holds a reference to this
	 * activity.
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
}
