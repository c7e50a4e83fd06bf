/*
 * Acts as the SDK's single entry point. It is a lazily created singleton that opens the SDK's
 * login, bind, payment, support, ad and Facebook screens, holds the listener each screen uses, and
 * persists login, bind and server state in the private "velrito" shared preferences file. Network
 * work goes through action objects that this instance observes. Their results arrive in update,
 * which branches on the form's request type and then saves the user, resolves a game server,
 * reopens the login page or notifies a listener. initPlatform must run first, because the
 * request-type 9 result path reads the context stored there. Facebook calls share one pattern: act
 * at once when an access token exists, otherwise run the Facebook login and repeat the same call
 * on success.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoBackgroundCountAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoUserServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCSUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBAppInviteListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBPictureListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCenterActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookAppInviteActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLinkShareActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookPhotoActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoWebFaceBookFansActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 
 * velrito SDK 主接口
 * 
 */
public class VelritoBasePlatform implements Observer {

	private static final String TAG = "VelritoBasePlatform";
	/**
	 * The single instance, created by getInstance or initPlatform. update reaches it as mPlatform,
	 * so once created it and this are the same object.
	 */
	private static VelritoBasePlatform mPlatform = null;
	private VelritoLoginListener loginListener;
	private VelritoBindListener bindListener;
	private VelritoChangeServiceListener serviceListener;
	private VelritoUserServiceListener userServiceListener;
	private VelritoPageCloseListener pageCloseListener;
	private VelritoFBLoginListener fBLoginListener;
	private VelritoFBShareListener fbShareListener;
	private VelritoFBAppInviteListener fbAppInviteListener;
	private VelritoFBAppInviteListener fBListener;
	/**
	 * Set from the "key" value of a successful request-type 9 result.
	 */
	private String key;
	/**
	 * The user the current login flow works on. It is set by saveLoginInfo, restored from
	 * preferences by velritoLogin, and replaced after a successful commit in saveUserInfo. The
	 * update branches read it without a null check.
	 */
	private VelritoUser user;
	private VelritoCSUser csuser;
	/**
	 * Context captured by initPlatform. Only the request-type 9 branch of update uses it, so that
	 * branch needs initPlatform to have run.
	 */
	private Context mContext;
	private boolean isBind;
	/**
	 * Cached copy of the stored IS_LOGINED flag, refreshed by getLoginState. saveLoginInfo also
	 * sets it to true but does not write it back to preferences.
	 */
	private boolean islogin;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing a second toast.
	 */
	private Toast toast;
	/**
	 * Context of the most recent velritoLogin, velritoUserServiceLogin or saveLoginInfo call.
	 * Request types 14, 25 and 24 in update use it.
	 */
	private Context curentContext;
	/**
	 * Activities registered through addActivity. velritoExit finishes them and empties the list.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	/**
	 * Login type handed to the login page when a session or count request fails. Each
	 * saveLoginInfo call replaces it.
	 */
	private String currentLoginType = "normallogin";// 默认为常规方式登录
	/**
	 * True only between velritoLogin starting a session check and the next go2LogingPage call.
	 * While it is true, the server paths deliver their result without closing registered
	 * activities.
	 */
	public static boolean LOGIN_TYPE_FLAG = false;
	/**
	 * Caches a user's server in two stores, one reached through a context and one file-based, both
	 * looked up by login id.
	 */
	VelritoUserServiceHelp serviceHelp = new VelritoUserServiceHelp();
	/**
	 * Lets initPlatform run its body at most once per process, even when it is called again with a
	 * different context.
	 */
	private static boolean isInitPlatform = false;

	/**
	 * Name of the shared preferences file that holds every value saved below; it is opened in
	 * private mode.
	 */
	private final String VELRITO = "velrito";
	private final String IS_LOGINED = "isLogined";
	private final String IS_BIND = "isBind";
	private final String BIND_ACCOUNT = "bindAccountName";

	private final String LOGIN_ID = "loginId";
	private final String LOGIN_STATE = "loginState";
	private final String LOGIN_TYPE = "loginType";
	private final String LOGIN_VALUE = "loginValue";
	private final String LOGIN_SESSIONID = "sessionid";

	/**
	 * Keys for the fields of the selected server. saveServerInfo writes each of them, and
	 * getLocalServerInfo reads them back with "" as the default.
	 */
	private final String SERVER_ID = "SERVER_ID";
	private final String SERVER_NAME = "SERVER_NAME";
	private final String SERVER_ADDRESS = "SERVER_ADDRESS";
	private final String SERVER_TYPE = "SERVER_TYPE";
	private final String SERVER_PORT = "SERVER_PORT";
	private final String SERVER_IS_WALLED = "SERVER_IS_WALLED";
	private final String SERVER_VERS = "SERVER_VERS";
	private final String SERVER_MD5 = "SERVER_MD5";
	private final String SERVER_STATUS = "SERVER_STATUS";
	private final String SERVER_INFO = "SERVER_INFO";
	private final String SERVER_GAME = "SERVER_GAME";

	private final String FB_USERID = "fb_userid";

	/**
	 * Private, so the instance comes only from getInstance.
	 */
	private VelritoBasePlatform() {

	}

	public VelritoFBAppInviteListener getFbAppInviteListener() {
		return fbAppInviteListener;
	}

	public void setFbAppInviteListener(
			VelritoFBAppInviteListener fbAppInviteListener) {
		this.fbAppInviteListener = fbAppInviteListener;
	}

	public VelritoFBAppInviteListener getfBListener() {
		return fBListener;
	}

	public void setfBListener(VelritoFBAppInviteListener fBListener) {
		this.fBListener = fBListener;
	}

	public VelritoFBLoginListener getfBLoginListener() {
		return fBLoginListener;
	}

	public void setfBLoginListener(VelritoFBLoginListener fBLoginListener) {
		this.fBLoginListener = fBLoginListener;
	}

	public VelritoFBShareListener getFbShareListener() {
		return fbShareListener;
	}

	public void setFbShareListener(VelritoFBShareListener fbShareListener) {
		this.fbShareListener = fbShareListener;
	}

	/**
	 * Receives results from the observed actions. Each result carries a Form whose request type
	 * picks the branch and whose data map holds a "code" string. Types 9, 14, 25 and 24 are
	 * handled, and any other type is ignored. Values a branch reads must be present, because each
	 * one is converted with toString or cast without a check.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Form form = (Form) data;
		if (form.getRequestType() == 9) {
			Map<String, Object> map = form.getData();
			String code = map.get("code").toString();
			// A 1000 code stores the returned key and replaces the user's value with "ck", then
			// saves the login as counted.
			if ("1000".equals(code)) {
				mPlatform.setKey(map.get("key").toString());
				user.setValue(map.get("ck").toString());
				// With isCount true, saveLoginInfo skips the count request and only saves the
				// user, so this branch does not start another count.
				mPlatform.saveLoginInfo(mContext, user, true,
						"normallogin");
			} else if ("404".equals(code)) {

				// Uses mContext from initPlatform rather than curentContext, unlike the other
				// branches.
				showToast(mContext, mContext.getString(mContext.getResources()
						.getIdentifier("velrito_network_fail", "string",
								mContext.getPackageName())));
				// Reopens the login page with the type recorded by the last saveLoginInfo call.
				// Any other failure code falls back to "normallogin".
				go2LogingPage(mContext, currentLoginType);
			} else {
				go2LogingPage(mContext, "normallogin");
			}

		} else if (form.getRequestType() == 14) {
			String code = form.getData().get("code").toString();
			// Order matters here. The user is persisted and the logged-in flag is set before
			// getUserService, which may call the login listener and close the SDK activities right
			// away, so the state is stored by then.
			if ("1000".equals(code)) {
				saveUserInfo(curentContext, user);
				setLoginState(curentContext, true);
				getUserService(curentContext, user.getLoginId());
				// The ad helper is told about the login after the server lookup has been started,
				// with an empty second argument.
				VelritoAdUtilNew.getInstance().doVelritoBasePlatformLogin(
						curentContext, "");
			} else {

				// Both branches reopen the login page with currentLoginType; a 404 only adds the
				// network-failure toast.
				if ("404".equals(code)) {
					showToast(
							curentContext,
							curentContext
									.getString(curentContext
											.getResources()
											.getIdentifier(
													"velrito_network_fail",
													"string",
													curentContext
															.getPackageName())));
					go2LogingPage(curentContext, currentLoginType);
				} else {
					go2LogingPage(curentContext, currentLoginType);
				}
				// LOGIN_TYPE_FLAG is true only during an automatic login started by velritoLogin.
				// go2LogingPage has just reset it to false, so this check always passes here and
				// closes every SDK activity registered through addActivity.
				if (!LOGIN_TYPE_FLAG) {
					finishActivity(curentContext);
				}
			}
		} else if (form.getRequestType() == 25) {
			Map<String, Object> map = form.getData();
			String code = map.get("code").toString();
			// A 9001 code caches the new server for the user twice, once per context and once
			// through the no-context overload. The listener is told the server even when the
			// second save fails.
			if ("9001".equals(code)) {
				VelritoUserService userService = (VelritoUserService) map
						.get("userService");
				// Tags the server with the current login id before it is cached in both stores.
				userService.setUserId(user.getLoginId());
				serviceHelp.saveUserServer(curentContext, userService);
				try {
					serviceHelp.saveUserServer(userService);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPlatform.getLoginListener().onLoginResult(user,
						userService.getServerInfo());
				if (!LOGIN_TYPE_FLAG) {
					finishActivity(curentContext);
				}
				// Returning here stops the null-server report below from also firing.
				return;
			}

			// Reached on any non-9001 code, and reports the login with a null server.
			mPlatform.getLoginListener().onLoginResult(user, null);

			if (!LOGIN_TYPE_FLAG) {
				finishActivity(curentContext);
			}
		} else if (form.getRequestType() == 24) {
			Map<String, Object> map = form.getData();
			String code = map.get("code").toString();
			// The listener gets the server's status as an integer and the notice text before
			// saveServerInfo stores the server. A listener that reads getLocalServerInfo
			// synchronously therefore still sees the old values.
			if ("9001".equals(code)) {
				VelritoServerInfo serverInfo = (VelritoServerInfo) map
						.get("serverinfo");
				getUserServiceListener().onUserServiceResult(
						Integer.valueOf(serverInfo.getStatus()),
						map.get("noticeAlt").toString(), serverInfo);
				saveServerInfo(curentContext, serverInfo);
			} else if ("404".equals(code)) {
				// Failure results report -1 as the status and a null server.
				getUserServiceListener().onUserServiceResult(
						-1,
						curentContext.getString(curentContext.getResources()
								.getIdentifier("velrito_network_fail",
										"string",
										curentContext.getPackageName())), null);
			} else {
				// The message is the server-failure text, then the error-code label, then the raw
				// code; for code "500" it ends in "500".
				getUserServiceListener().onUserServiceResult(
						-1,
						curentContext.getString(curentContext.getResources()
								.getIdentifier("velrito_server_fail", "string",
										curentContext.getPackageName()))
								+ curentContext.getString(curentContext
										.getResources().getIdentifier(
												"velrito_error_code",
												"string",
												curentContext
														.getPackageName()))
								+ code, null);
			}
		}
	}

	/**
	 * 获取用户服务器信息
	 * 
	 * @param loginId
	 */
	private void getUserService(Context context, String loginId) {
		// Looks up the user's server in three places in order: the context store, the file store,
		// then the network. A hit in one store is copied into the other, so either store can
		// answer the next login. Only the network path defers the listener call, because that
		// request's result arrives later in update. An exception thrown before the listener call
		// is printed and swallowed, and the listener is then not notified.
		try {
			VelritoUserService userService = serviceHelp.getUserServer(context,
					loginId);
			if (userService != null) {
				mPlatform.getLoginListener().onLoginResult(user,
						userService.getServerInfo());
				// Copies to the file only when no file exists yet for this login id.
				if (!serviceHelp.fileIsExist(loginId)) {
					serviceHelp.saveUserServer(userService);
				}
				if (!LOGIN_TYPE_FLAG) {
					finishActivity(context);
				}
			} else {
				userService = serviceHelp.getUserServerByFile(loginId);
				if (userService != null) {
					serviceHelp.saveUserServer(context, userService);
					mPlatform.getLoginListener().onLoginResult(user,
							userService.getServerInfo());
					if (!LOGIN_TYPE_FLAG) {
						finishActivity(context);
					}
				} else {
					VelritoUserServerAction userAction = new VelritoUserServerAction(
							context);
					// Registers this instance so the server result is routed through update.
					userAction.addObserver(VelritoBasePlatform.this);
					userAction.getServerByNewUser(loginId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化SDK
	 * 
	 * @param context
	 *            当前Activity
	 */
	public static void initPlatform(Context context) {
		// Guarded by a static flag. Later calls, even with another context, keep the first context
		// and do not resend the ad request.
		if (isInitPlatform) {
			return;
		}
		isInitPlatform = true;
		// A GAME_CODE that is already set wins over the "game_code" string resource.
		if (VelritoConstant.GAME_CODE == null) {
			String gameCode = getResString(context, "game_code");
			if (gameCode != null) {
				VelritoConstant.GAME_CODE = gameCode;
			}
		}
		// Creates or reuses the singleton and stores the context that the request-type 9 branch of
		// update later uses.
		mPlatform = VelritoBasePlatform.getInstance();
		mPlatform.mContext = context;
		VelritoLog.setInDevelope(false);// 日志开关
		VelritoAdUtil.getInstance().sendAdRequest(context);
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static VelritoBasePlatform getInstance() {
		if (mPlatform == null) {
			mPlatform = new VelritoBasePlatform();
		}
		return mPlatform;
	}

	/**
	 * Looks up the string by resource name in the app's own package, so the host app must define a
	 * string with that name.
	 */
	public static String getResString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name,
				"string", context.getPackageName()));
	}

	/**
	 * 登录入口
	 * 
	 * @param context
	 * @param loginListener
	 */
	public void velritoLogin(Context context, final VelritoLoginListener loginListener) {
		// The listener and curentContext are set first, because every later path reports through
		// them, including the results handled in update.
		setLoginListener(loginListener);
		curentContext = context;
		// A stored logged-in flag starts an automatic login. With a network, the saved user is
		// restored and its session is checked; without one, a toast shows and the login page
		// opens. With no stored flag, the login page opens directly.
		if (getLoginState(context)) {
			if (!VelritoSDKUtil.checkNetworkState(context)) {
				showToast(
						context,
						context.getString(context.getResources()
								.getIdentifier("velrito_no_network", "string",
										context.getPackageName())));
				go2LogingPage(context, "normallogin");
				return;
			}
			user = getUserInfo(context);
			// Set before the check, so the server paths in update keep SDK activities open during
			// this automatic login.
			LOGIN_TYPE_FLAG = true;
			VelritoCheckSessionAction action = new VelritoCheckSessionAction(
					context);
			action.addObserver(mPlatform);
			action.checkSession(user);
		} else {
			go2LogingPage(context, "normallogin");
		}
	}

	/**
	 * 用户服务器登录方法
	 * 
	 * @param context
	 * @param user
	 * @param lastServerInfo
	 * @param userLoginListener
	 */
	public void velritoUserServiceLogin(Context context, VelritoUser user,
			VelritoServerInfo lastServerInfo,
			VelritoUserServiceListener userLoginListener) {
		setUserServiceListener(userLoginListener);
		curentContext = context;
		// Both user and lastServerInfo are required. A null shows a toast, and the listener is
		// never called.
		if (user == null || lastServerInfo == null) {
			showToast(
					context,
					context.getString(context.getResources()
							.getIdentifier("velrito_parameter_no_null",
									"string", context.getPackageName())));
		} else {
			// Asks for the user's server by login id and last server id; the result is delivered
			// to update.
			VelritoUserServerAction userAction = new VelritoUserServerAction(
					context);
			userAction.addObserver(this);
			userAction.getServer(user.getLoginId(), lastServerInfo
					.getServerid());
		}
	}

	/**
	 * 跳转到绑定页面
	 * 
	 * @param context
	 * @param gBindListener
	 * @param user
	 */
	public void velritoBindGuestUser(Context context,
			VelritoBindListener gBindListener, VelritoUser user) {
		setBindListener(gBindListener);
		// Only a user whose state is "1" may bind. A null user or any other state shows the toast
		// and opens nothing.
		if (user == null || !"1".equals(user.getState())) {
			showToast(
					context,
					context.getString(context.getResources()
							.getIdentifier("eff_bind_player_no_guest",
									"string", context.getPackageName())));

		} else {
			Intent intent = new Intent(context, VelritoBindActivity.class);
			// The bind screen gets the user in the "userinfo" extra, which requires VelritoUser to
			// be a type putExtra accepts.
			intent.putExtra("userinfo", user);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到绑定页面
	 * 
	 * @param context
	 * @param addata
	 * @param rid
	 * @param gBindListener
	 * @param user
	 * @param server
	 * @param nexbindtype
	 */
	public void velritoBindGuestUser(Context context, String addata,
			String rid, VelritoBindListener gBindListener, VelritoUser user,
			VelritoServerInfo server, String nexbindtype) {
		setBindListener(gBindListener);
		if (user == null || !"1".equals(user.getState())) {
			showToast(
					context,
					context.getString(context.getResources()
							.getIdentifier("eff_bind_player_no_guest",
									"string", context.getPackageName())));
		} else {
			Intent intent = new Intent(context, VelritoBindActivity.class);
			intent.putExtra("userinfo", user);
			intent.putExtra("serverinfo", server);
			intent.putExtra("bindtype", nexbindtype);
			intent.putExtra("role", addata);

			// The "rid" extra is added only when rid has non-blank text. For null, "" or spaces,
			// the screen gets no extra at all.
			if (rid != null && !"".equals(rid.trim())) {
				intent.putExtra("rid", rid);
			}

			context.startActivity(intent);
		}

	}

	/**
	 * 跳转到客服中心页面
	 * 
	 * @param context
	 * @param user
	 * @param serverInfo
	 * @param role
	 * @param gBindListener
	 */
	public void velritoCSCenter(Context context, VelritoUser user,
			VelritoServerInfo serverInfo, String role,
			VelritoBindListener gBindListener) {
		// Unlike the bind pages, there is no state check here; a null user or server is passed
		// through as extras.
		setBindListener(gBindListener);
		Intent intent = new Intent(context, VelritoCsCenterActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", serverInfo);
		intent.putExtra("rolename", role);
		context.startActivity(intent);
	}

	/**
	 * 广告列表及版本更新页面跳转
	 * 
	 * @param context
	 * @param checkVersionListener
	 */
	public void velritoAdAndVersion(Context context,
			VelritoCheckVersionListener checkVersionListener) {
		// Only stores the listener and opens the screen; getVersionListener exposes the listener
		// afterwards.
		setVersionListener(checkVersionListener);
		Intent intent = new Intent(context, VelritoAdAndVersionActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 充值
	 * 
	 * @param context
	 * @param user
	 * @param serverInfo
	 * @param role
	 * @param adata
	 * @param gBindListener
	 * @param payPageCloseListener
	 */
	public void obvaNia(Context context, VelritoUser user,
			VelritoServerInfo serverInfo, String role, String adata,
			VelritoBindListener gBindListener,
			VelritoPageCloseListener payPageCloseListener) {
		// Replaces any bind listener set by an earlier bind or support call, since all three share
		// one field.
		setBindListener(gBindListener);
		setPageCloseListener(payPageCloseListener);
		Intent intent = new Intent(context, ObvaNiaIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", serverInfo);
		intent.putExtra("role", role);

		// adata goes into the "rid" extra, and only when it has non-blank text.
		if (adata != null && !"".equals(adata.trim())) {
			intent.putExtra("rid", adata);
		}

		context.startActivity(intent);
	}

	/**
	 * 游客转帐号登录
	 * 
	 * @param context
	 *            Context类
	 */
	public void velritoSwitchAccount(Context context) {
		// Clears only the stored logged-in flag; the saved user fields stay. The login page opens
		// in "switchaccount" mode, and go2LogingPage also resets LOGIN_TYPE_FLAG.
		setLoginState(context, false);
		velritoClearFacebookSession();
		go2LogingPage(context, "switchaccount");
	}

	/**
	 * 清除帐号登录成功的状态
	 * 
	 * @param context
	 */
	public void velritoClearAccountLoginState(Context context) {
		// 同时清除facebook登录状态，不清除用户密码
		setLoginState(context, false);
		velritoClearFacebookSession();
	}
	public void velritoClearFacebookSession(){
		// Logs out of Facebook, so isFbLogined returns false afterwards and the next Facebook call
		// starts a new login.
		LoginManager.getInstance().logOut();
	}

	/**
	 * 短信分享
	 * 
	 * @param context
	 *            Activity类
	 * @param content
	 *            短信内容
	 * 
	 */
	public void velritoSmsShare(Context context, String content) {
		// A null or blank IMEI is treated as a device that cannot send SMS: the toast shows and no
		// message is sent.
		String imei = VelritoSDKUtil.getIMEI(context);
		if (imei == null || "".equals(imei.trim())) {
			this.showToast(
					context,
					context.getString(context.getResources().getIdentifier(
							"velrito_not_phone", "string",
							context.getPackageName())));
			return;
		} else {
			VelritoSDKUtil.sendMsg(context, content);
		}
	}

	/**
	 * line分享
	 * 
	 * @param context
	 *            Activity类
	 * @param content
	 *            分享内容
	 * 
	 */
	public void velritoLineShare(Context context, String content) {
		VelritoSDKUtil.shareLine(context, content);
	}

	/**
	 * 显示内嵌HTML页
	 * 
	 * @param context
	 *            Activity类
	 * @param pageUrl
	 *            HTML页面地址
	 * @param listener
	 *            页面关闭监听
	 * 
	 */
	public void velritoFramePage(Context context, String pageUrl,
			VelritoPageCloseListener listener) {
		// Shares the page-close listener field with obvaNia, so whichever of the two ran last owns
		// it.
		setPageCloseListener(listener);
		Intent intent = new Intent(context,
				VelritoWebFaceBookFansActivity.class);
		intent.putExtra("pageUrl", pageUrl);
		context.startActivity(intent);
	}

	/**
	 * facebook登录
	 * 
	 * @param context
	 * @param fbLoginListener
	 */
	public void fbLogin(Context context, VelritoFBLoginListener fbLoginListener) {
		// Replaces the single stored Facebook login listener. A second Facebook call made before
		// the first login finishes therefore replaces the first caller's wrapper.
		setfBLoginListener(fbLoginListener);
		Intent intent = new Intent(context, VelritoFacebookLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 邀请好友
	 * 
	 * @param appLinkUrl
	 *            邀请链接
	 * @param previewImageUrl
	 *            预览图链接
	 * @param fbAppInviteListener
	 *            邀请监听器
	 */
	public void velritoAppInviteFriends(final Activity activity,
			final String appLinkUrl, final String previewImageUrl,
			final VelritoFBAppInviteListener fbAppInviteListener) {
		// The listener is stored before the work, so the failure path, which reads it back from
		// the singleton, finds it.
		setFbAppInviteListener(fbAppInviteListener);
		appInviteFriends(activity, appLinkUrl, previewImageUrl,
				fbAppInviteListener);

	}

	private void appInviteFriends(final Activity activity,
			final String appLinkUrl, final String previewImageUrl,
			final VelritoFBAppInviteListener fbAppInviteListener) {
		// With a token, opens the invite screen with both URLs as extras. Without a token, it logs
		// in and, on success, calls itself again, and that call now finds the token.
		if (isFbLogined()) {
			Intent i = new Intent(activity,
					VelritoFacebookAppInviteActivity.class);
			i.putExtra("appLinkUrl", appLinkUrl);
			i.putExtra("previewImageUrl", previewImageUrl);
			activity.startActivity(i);
		} else {
			fbLogin(activity, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean result, String fbId) {
					if (result) {
						appInviteFriends(activity, appLinkUrl, previewImageUrl,
								fbAppInviteListener);
					} else {
						// Failure goes to the invite listener stored on the singleton, not to the
						// parameter. The two differ only if another invite call replaced it in the
						// meantime.
						VelritoBasePlatform.getInstance()
								.getFbAppInviteListener()
								.onAppInviteCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * 分享内容
	 * 
	 * @param activity
	 * @param shareTitle
	 * @param context
	 * @param shareLink
	 * @param imageUrl
	 * @param fbShareListener
	 */
	public void velritoFbShare(final Activity activity,
			final String shareTitle, final String context,
			final String shareLink, final String imageUrl,
			final VelritoFBShareListener fbShareListener) {
		setFbShareListener(fbShareListener);
		// The optional fields become extras only when non-null; the "title" extra is always set,
		// even when it is null.
		if (isFbLogined()) {
			Intent i = new Intent(activity,
					VelritoFacebookLinkShareActivity.class);
			i.putExtra("title", shareTitle);
			if (context != null) {
				i.putExtra("description", context);
			}
			if (shareLink != null) {
				i.putExtra("link", shareLink);
			}
			if (imageUrl != null) {
				i.putExtra("picture", imageUrl);
			}
			activity.startActivity(i);
		} else {
			fbLogin(activity, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean result, String fbId) {
					if (result) {
						// Repeats the whole call after login, which also stores fbShareListener
						// again.
						velritoFbShare(activity, shareTitle, context,
								shareLink, imageUrl, fbShareListener);
					} else {
						VelritoBasePlatform.getInstance().getFbShareListener()
								.onShareCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * 分享图片
	 * 
	 * @param context
	 * @param sharedPhoto
	 * @param quality
	 *            图片质量（1-100）
	 * @param fbShareListener
	 */
	public void velritoFBPhotoShare(final Context context,
			final Bitmap sharedPhoto, final int quality,
			final VelritoFBShareListener fbShareListener) {
		setFbShareListener(fbShareListener);
		if (isFbLogined()) {
			Intent i = new Intent(context, VelritoFacebookPhotoActivity.class);
			// Encodes the bitmap into an in-memory byte array for the "bitmap" extra, so a large
			// image produces a large extra.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			sharedPhoto.compress(Bitmap.CompressFormat.PNG, quality, baos);
			byte[] bitmapByte = baos.toByteArray();
			i.putExtra("bitmap", bitmapByte);
			context.startActivity(i);
		} else {
			fbLogin(context, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean result, String fbId) {
					if (result) {
						velritoFBPhotoShare(context, sharedPhoto, quality,
								fbShareListener);
					} else {
						VelritoBasePlatform.getInstance().getFbShareListener()
								.onShareCallBack(false);
					}
				}
			});
		}
	}

	/**
	 * 是否登录了facebook
	 * 
	 * @return
	 */
	public boolean isFbLogined() {
		// Any current token counts as logged in; expiry is not checked here.
		if (getCurAccessTokenFB() == null) {
			return false;
		}
		return true;
	}

	private void returnFbUserPic(
			final VelritoFBPictureListener fbPictureListener) {
		// Reads the token without a null check, so callers reach this only after isFbLogined or a
		// successful login. It builds the Graph API picture URL for the token's user id with type
		// large and reports it with code 0.
		AccessToken aToken = getCurAccessTokenFB();
		StringBuilder pictureUrl = new StringBuilder(
				"https://graph.facebook.com/").append(aToken.getUserId())
				.append("/picture?type=large");
		VelritoLog.e("VelritoBasePlatform", "pictureUrl:" + pictureUrl);
		fbPictureListener.onReturnUrl(0, pictureUrl.toString());
	}

	/**
	 * Returns null when no token exists.
	 */
	private String returnFbid() {
		String userId = null;
		AccessToken aToken = getCurAccessTokenFB();
		VelritoLog.e("VelritoBasePlatform", "aToken:" + aToken);
		if (aToken != null) {
			userId = aToken.getUserId();
		}
		return userId;
	}

	/**
	 * 获取最近一次的访问令牌
	 * 
	 * @return
	 */
	public AccessToken getCurAccessTokenFB() {
		return AccessToken.getCurrentAccessToken();
	}

	public void returnPictureUrl(final Activity activity,
			final VelritoFBPictureListener fbPictureListener) {
		// A null listener only shows a toast. The listener gets code 0 with the URL on success, or
		// code 1 with null when the Facebook login fails.
		if (fbPictureListener == null) {
			this.showToast(activity, "fbPictureListener is null");
		} else {
			if (isFbLogined()) {
				returnFbUserPic(fbPictureListener);
			} else {
				fbLogin(activity, new VelritoFBLoginListener() {
					@Override
					public void onFbLoginResult(boolean result, String fbId) {
						if (result) {
							returnFbUserPic(fbPictureListener);
						} else {
							fbPictureListener.onReturnUrl(1, null);
						}
					}
				});
			}
		}
	}

	public void returnFacebookId(final Activity activity,
			final VelritoFBListener fBListener) {
		// Code 0 carries a non-blank id. Code 1 with null covers both a blank id and a failed
		// login. After a successful login the method calls itself, so the id is read from the new
		// token.
		if (fBListener == null) {
			this.showToast(activity, "fBListener is null");
			return;
		}
		if (isFbLogined()) {
			String fbId = returnFbid();
			if (fbId == null || "".equals(fbId.trim())) {
				fBListener.onReturnParam(1, null);
			} else {
				fBListener.onReturnParam(0, fbId);
			}
		} else {
			fbLogin(activity, new VelritoFBLoginListener() {
				@Override
				public void onFbLoginResult(boolean result, String fbId) {
					if (result) {
						returnFacebookId(activity, fBListener);
					} else {
						fBListener.onReturnParam(1, null);
					}
				}
			});
		}
	}

	/**
	 * 注册回调接口 需在onActivityResult（）方法中:<br/>
	 * callbackManager.onActivityResult(arg0, arg1, arg2);<br/>
	 * 
	 * @param callbackManager
	 * @param FacebookCallback
	 */
	public void registerCallbackFB(final CallbackManager callbackManager,
			FacebookCallback<LoginResult> FacebookCallback) {
		LoginManager.getInstance().registerCallback(callbackManager,
				FacebookCallback);

	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// No duplicate or null check here; velritoExit skips null entries when it finishes the
		// list.
		mList.add(activity);
	}

	/**
	 * 退出SDK所有界面
	 */
	public void velritoExit() {
		try {
			// Finishes each registered activity and then empties the list. An exception during the
			// loop skips the clear and leaves the list as it was.
			for (Activity activity : mList) {

				if (activity != null) {

					activity.finish();

				}

			}
			mList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户信息到文件
	 * 
	 * @param user
	 */
	private synchronized void saveUserInfo(Context context, VelritoUser user) {
		// commit writes synchronously and reports success. The in-memory user is replaced only
		// when it succeeds, so a failed write keeps the previous user and shows a toast.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 保存参数
		editor.putString(LOGIN_ID, user.getLoginId());
		editor.putString(LOGIN_STATE, user.getState());
		editor.putString(LOGIN_TYPE, user.getUserType());
		editor.putString(LOGIN_SESSIONID, user.getSessionid());
		editor.putString(LOGIN_VALUE, user.getValue());
		boolean isSave = editor.commit();
		if (isSave) {
			this.user = user;
		} else {
			showToast(context, "保存用戶信息失敗！");
		}
	}

	/**
	 * 保存登录信息（后台统计时动用）
	 * 
	 * @param user
	 * @param isCount
	 *            是否调用过后台统计
	 */
	public void saveLoginInfo(Context context, VelritoUser user,
			boolean isCount, String _currentLoginType) {
		// The user, context and login type are always recorded first, because the result branches
		// in update read these fields later.
		this.setUser(user);
		curentContext = context;
		currentLoginType = _currentLoginType;
		// isCount true means the count has already happened: the user is saved and islogin is set,
		// without touching the stored logged-in flag.
		if (isCount) {
			islogin = true;
			saveUserInfo(context, user);
		} else {
			String machineId = VelritoSDKUtil.getMachineCode(context);
			// After a missing machine id, the login page opens and the context finishes, and no
			// count request is sent.
			if (machineId == null || "".equals(machineId)) {
				showToast(
						context,
						context.getString(context
								.getResources()
								.getIdentifier("velrito_get_mac_fail",
										"string", context.getPackageName())));
				go2LogingPage(context, _currentLoginType);
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
				return;
			}

			// Registers this instance so the count result lands in update. That method's
			// request-type 9 branch comes back here with isCount true.
			VelritoBackgroundCountAction countAction = new VelritoBackgroundCountAction(
					context);
			countAction.addObserver(this);
			countAction.startCount(user, machineId);
		}
	}

	private VelritoUser getUserInfo(Context context) {
		// Missing keys read as "", so with nothing saved the user has an empty login id, state,
		// type, session and value.
		VelritoUser user = new VelritoUser();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				VELRITO, Context.MODE_PRIVATE);
		user.setLoginId(sharedPreferences.getString(LOGIN_ID, ""));
		user.setState(sharedPreferences.getString(LOGIN_STATE, ""));
		user.setUserType(sharedPreferences.getString(LOGIN_TYPE, ""));
		user.setSessionid(sharedPreferences.getString(LOGIN_SESSIONID, ""));
		user.setValue(sharedPreferences.getString(LOGIN_VALUE, ""));
		return user;
	}

	/**
	 * Toast提示
	 * 
	 * @param context
	 *            Activity类
	 * @param messageStr
	 *            提示内容
	 */
	public void showToast(Context context, CharSequence messageStr) {
		// The first call's context creates the Toast and is kept; later calls only change its
		// text.
		if (toast == null) {
			toast = Toast.makeText(context, messageStr, Toast.LENGTH_SHORT);
		} else {
			toast.setText(messageStr);
		}
		toast.show();
	}

	// 跳转到登录页面
	private void go2LogingPage(Context curentContext, String loginType) {
		// Clears LOGIN_TYPE_FLAG on every visit to the login page, ending any automatic login, so
		// later server results close registered activities.
		LOGIN_TYPE_FLAG = false;
		Intent i = new Intent(curentContext, VelritoLoginActivity.class);
		i.putExtra("logintype", loginType);
		curentContext.startActivity(i);
	}

	/**
	 * 获取login状态
	 * 
	 * @return
	 */
	private boolean getLoginState(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// Defaults to false when the key was never written, which sends velritoLogin to the login
		// page.
		islogin = share.getBoolean(IS_LOGINED, false);// 参数1:键 ;参数2:值
		return islogin;
	}

	/**
	 * 设置login状态
	 * 
	 * @param flag
	 */
	private boolean setLoginState(Context context, boolean flag) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_LOGINED, flag);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * 获取bind状态
	 * 
	 * @param context
	 * @return
	 */
	public boolean isBind(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// Also refreshes the isBind field, and returns false when the flag was never set.
		isBind = share.getBoolean(IS_BIND, false);// 参数1:键 ;参数2:值
		return isBind;
	}

	/**
	 * 设置bind状态
	 * 
	 * @param context
	 * @param flag
	 */
	public boolean setIsBindState(Context context, boolean flag) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(IS_BIND, flag);
		return editor.commit();
	}

	/**
	 * 获取绑定登录的用户名
	 * 
	 * @return
	 */
	public String getBindAccount(Context context) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		// Returns "" when no account has been saved.
		return share.getString(BIND_ACCOUNT, "");
	}

	/**
	 * 设置绑定登录的用户名
	 * 
	 * @param bindAccount
	 * @return
	 */
	public boolean setBindAccount(Context context, String bindAccount) {
		SharedPreferences share = context.getSharedPreferences(VELRITO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BIND_ACCOUNT, bindAccount);
		return editor.commit();
	}

	/**
	 * 关闭Activity
	 * 
	 * @param curentContext
	 */
	private void finishActivity(Context curentContext) {
		// Ignores its argument and closes every registered SDK activity.
		velritoExit();
	}

	public VelritoLoginListener getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(VelritoLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public VelritoUser getUser() {
		return user;
	}

	public void setUser(VelritoUser user) {
		this.user = user;
	}

	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void setBindListener(VelritoBindListener bindListener) {
		this.bindListener = bindListener;
	}

	public VelritoCSUser getCsuser() {
		return csuser;
	}

	public void setCsuser(VelritoCSUser csuser) {
		this.csuser = csuser;
	}

	/**
	 * Set by velritoAdAndVersion and read through getVersionListener.
	 */
	private VelritoCheckVersionListener versionListener;

	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public void setVersionListener(
			VelritoCheckVersionListener versionListener) {
		this.versionListener = versionListener;
	}

	public VelritoChangeServiceListener getServiceListener() {
		return serviceListener;
	}

	public void setServiceListener(
			VelritoChangeServiceListener serviceListener) {
		this.serviceListener = serviceListener;
	}

	public void velritoChangeService(Context context, VelritoUser user,
			VelritoChangeServiceListener changeServiceListener) {
		setServiceListener(changeServiceListener);
		// The listener goes into serviceListener, and the user is passed in the "userinfo" extra.
		Intent intent = new Intent(context, VelritoChangeServiceActivity.class);
		intent.putExtra("userinfo", user);
		context.startActivity(intent);
	}

	/**
	 * 保存选中的服务器信息
	 * 
	 * @param serverInfo
	 */
	public synchronized void saveServerInfo(Context context,
			VelritoServerInfo serverInfo) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				VELRITO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 保存参数
		// A null server shows a toast and writes nothing; the editor opened above is left
		// uncommitted.
		if (serverInfo == null) {
			showToast(
					context,
					context.getString(context
							.getResources()
							.getIdentifier("eff_service_list_null", "string",
									context.getPackageName())));
		} else {
			// Each field is stored as a string. A putString with null removes the key, so
			// getLocalServerInfo reads such a field back as "".
			editor.putString(SERVER_ID, serverInfo.getServerid());
			editor.putString(SERVER_NAME, serverInfo.getName());
			editor.putString(SERVER_ADDRESS, serverInfo.getAddress());
			editor.putString(SERVER_GAME, serverInfo.getGame());
			editor.putString(SERVER_TYPE, serverInfo.getType());
			editor.putString(SERVER_IS_WALLED, serverInfo.getIswalled());
			editor.putString(SERVER_VERS, serverInfo.getVers());
			editor.putString(SERVER_MD5, serverInfo.getMd5());
			editor.putString(SERVER_STATUS, serverInfo.getStatus());
			editor.putString(SERVER_INFO, serverInfo.getInfo());
			editor.putString(SERVER_PORT, serverInfo.getPort());

			boolean isSave = editor.commit();
			if (!isSave) {
				showToast(
						context,
						context.getString(context.getResources()
								.getIdentifier("eff_save_service_info_error",
										"string", context.getPackageName())));
			}
		}

	}

	public VelritoServerInfo getLocalServerInfo(Context context) {
		VelritoServerInfo server = new VelritoServerInfo();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				VELRITO, Context.MODE_PRIVATE);
		server.setServerid(sharedPreferences.getString(SERVER_ID, ""));
		// An absent or empty server id means no saved server, and null is returned.
		if ("".equals(server.getServerid())) {
			server = null;
		} else {
			server.setName(sharedPreferences.getString(SERVER_NAME, ""));
			server.setAddress(sharedPreferences.getString(SERVER_ADDRESS, ""));
			server.setGame(sharedPreferences.getString(SERVER_GAME, ""));
			server.setType(sharedPreferences.getString(SERVER_TYPE, ""));
			server.setIswalled(sharedPreferences.getString(SERVER_IS_WALLED, ""));
			server.setVers(sharedPreferences.getString(SERVER_VERS, ""));
			server.setMd5(sharedPreferences.getString(SERVER_MD5, ""));
			server.setStatus(sharedPreferences.getString(SERVER_STATUS, ""));
			server.setInfo(sharedPreferences.getString(SERVER_INFO, ""));
			server.setPort(sharedPreferences.getString(SERVER_PORT, ""));
			// Only servers restored here get history set to true.
			server.setHistory(true);
		}
		return server;

	}

	/**
	 * Private: only velritoUserServiceLogin sets this listener, and only the request-type 24
	 * branch of update reads it.
	 */
	private VelritoUserServiceListener getUserServiceListener() {
		return userServiceListener;
	}

	private void setUserServiceListener(
			VelritoUserServiceListener userServiceListener) {
		this.userServiceListener = userServiceListener;
	}

	public VelritoPageCloseListener getPageCloseListener() {
		return pageCloseListener;
	}

	public void setPageCloseListener(
			VelritoPageCloseListener pageCloseListener) {
		this.pageCloseListener = pageCloseListener;
	}

}
