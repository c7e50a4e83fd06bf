/*
 * Bridges a Unity game to Android services. Unity calls the public methods on this activity, and
 * results go back through UnityPlayer.UnitySendMessage to the game object named by
 * GAME_OBJECT_NAME, usually as strings joined with fixed separators. Google Play in-app billing
 * runs through mHelper: setup queries owned items of the configured SKUs into mPurchaseMap, iab
 * launches a purchase, and SDKConfirm consumes one by SKU. VerifiCationVelritoInfo must run first,
 * because it sets mPlatform for the platform SDK calls. A successful login stores currentUser and
 * currentServerInfo, which later calls read, and then parses the launch URI.
 */
package com.valvivik.sszh;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity
{
	// Unity界面回调Activity的对象名称
	public static final String GAME_OBJECT_NAME = "RgOne";
	public static final String GIFT_FLAG = "zhong2jp";		// 与浏览器的唤醒渠道统一设置
	/**
	 * Matched with contains rather than equals, so any key that includes "gift" fills mGiftCode.
	 */
	public static final String GIFT_FLAG_2 = "gift";
	
	public static final String CHANNEL_ID = "1";
	/**
	 * OnPay puts this between the result code and the payload with no other separator. For
	 * example, code 0 and payload "x" give "0rongamex".
	 */
	public static final String RONGAME_SPLIT_FLAG = "rongame";	// 此处注意要与Unity中的字符串对应
	/**
	 * Keys from the launch URI, matched case-insensitively. Each one fills the cached field with
	 * the same suffix.
	 */
	public static final String URL_SCHEME_MEMBER = "member";
	public static final String URL_SCHEME_NOTICE = "notice";
	public static final String URL_SCHEME_RES_BASE = "res";
	public static final String URL_SCHEME_VERCODE = "ver";
	
	/**
	 * These stay "" until a launch URI with a matching key is parsed. The SDKGet*Url and version
	 * getters return them as they are.
	 */
	private String mCachedUrlSchemeMember = "";
	private String mCachedUrlSchemeNotice = "";
	private String mCachedUrlSchemeResBase = "";
	private String mCachedUrlSchemeVerCode = "";
	
	/**
	 * Filled by initGooglePay in onCreate and handed to every new IabHelper.
	 */
	private String base64EncodedPublicKey = "";
	/**
	 * SKUs read from the iab_items array. The inventory listener looks for owned purchases of
	 * these SKUs only.
	 */
	private List<String> IAB_SKUS = new ArrayList<String>();
	/**
	 * Latest known purchase per SKU. The inventory listener and the purchase callback write it,
	 * and SDKConfirm reads it.
	 */
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	
	private Context mContext = null;
	
	/**
	 * Set only on API 19+ devices that report a navigation bar. onWindowFocusChanged re-hides the
	 * bar only when this is true.
	 */
	private boolean mIsMatch;//判断是否是和按键等高的虚拟按键
	
	private String mGiftCode = "";
	private String mDeviceID = "";
	private String mIDFA = "";
	private String mSDKUid = "";
	
	/**
	 * Null until VerifiCationVelritoInfo runs. Every other platform call dereferences it, so that
	 * method must be called first.
	 */
	private VelritoBasePlatform mPlatform = null;
	private VelritoUser currentUser;
	private VelritoServerInfo currentServerInfo;
	/**
	 * Raised by VelritoSwitchAccountAction. The next login callback clears it and reports a logout
	 * instead of a login.
	 */
	private boolean IsSwitchAcount = false;

	/**
	 * Rebuilt by doLogin and SDKOnRoleLogin. iab and SDKConfirm dereference it, so one of those
	 * must have run before a purchase.
	 */
	private IabHelper mHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the platform SDK calls that take a Context.
		mContext = this;
		RonDebugHelper.log("MainActivity onCreate");
		// Loads the key and SKUs here, before any billing setup can read them.
		initGooglePay();
		// The immersive flags used by hideNavi exist only from API 19.
		if(getAPIVersion()>=Build.VERSION_CODES.KITKAT)//4.4或更高版本
		{
			if (checkDeviceHasNavigationBar(this)) {//含有和按键等高的虚拟键时将自动隐藏虚拟按键
				mIsMatch = true;
				// The listener is registered before the first hide, so later reappearances of the
				// bar are hidden again.
				this.setNaviListener();
				this.hideNavi();
			}
		}
	}
	
	/**
	 * Runs after a successful platform login. It reads the launch intent's URI into the gift and
	 * URL cache fields.
	 */
	private void init() {
		SDKGetIDFA();
		ReceiveGiftCode();
	}
	
	public static boolean checkDeviceHasNavigationBar(Context context)
    {
        // The framework bool config_showNavigationBar gives the first answer. Then the
        // qemu.hw.mainkeys system property, read through reflection, overrides it: "1" means
        // hardware keys, so false, and "0" means true. Any other value, or a reflection failure,
        // keeps the resource answer.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }
	
	public static int getAPIVersion() 
	{ 
		// Parses the string Build.VERSION.SDK. A value that is not a number returns 0, which fails
		// the KitKat check in onCreate.
		int APIVersion = 0; 
		try{ 
			APIVersion = Integer.valueOf(android.os.Build.VERSION.SDK).intValue(); 
		}catch(NumberFormatException e){ 
		} 
		return APIVersion; 
	} 
	//实现隐藏虚拟按键功能的函数
	@SuppressLint("NewApi")
	void  hideNavi() {
		// Sticky immersive mode lets bars that were swiped into view hide again on their own. The
		// layout flags keep the content laid out as if the bars were absent, so it does not jump.
		int uiOptions=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_FULLSCREEN |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(uiOptions);
	}
	@SuppressLint("NewApi")
	private void setNaviListener() {
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener
		(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// SYSTEM_UI_FLAG_VISIBLE is 0, meaning the bars came back, so they are hidden
				// again at once.
				if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
					hideNavi();
				}
			}
		});
	}
	
	private void initGooglePay() {
		// The key and the SKU array are looked up by resource name through ResourceUtil.
		base64EncodedPublicKey = getResources().getString(ResourceUtil.getStringId(this, "iab_public_key"));
		RonDebugHelper.log("iab_public_key:" + base64EncodedPublicKey);
		// Each entry becomes an SKU that later inventory results are checked against.
		String[] items = getResources().getStringArray(ResourceUtil.getArrayId(this, "iab_items"));
		if(items != null) {
			for(String string : items) {
				RonDebugHelper.log("iab_items:" + string);
				IAB_SKUS.add(string);
			}
		}
	}

	// 暂时占位
	public String GetRekooBI()
	{
		RonDebugHelper.log("调用了GetRekooBI");
		return "jp_googleplay";
	}

	// 暂时占位
	public String GetRekooPlat()
	{
		RonDebugHelper.log("调用了GetRekooPlat");
		return "886";
	}

	public String getVersionName() {
		// Keeps "1.0.0" if the package lookup throws.
		String versionName = "1.0.0";
		try
		{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	public int getVersionCode() {
		// Keeps 1 if the package lookup throws.
		int versionCode = 1;
		try
		{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public void doInit(View _view){
		
		
	}
	
	public void doLogin(View _view){
		
		// Builds a helper from the loaded key and starts asynchronous setup. Only a successful
		// setup queries the inventory, whose listener fills mPurchaseMap.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true, "Unity");
		
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						RonDebugHelper.log("Problem setting up In-app Billing: " + result);
					}
					else {
						// Hooray, IAB is fully set up!
						RonDebugHelper.log("// Hooray, IAB is fully set up! " + result);
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void doLogout(View _view){
		
		SDKLogout();
		
	}
	
	public void doPay(View _view){
		
		// Fixed sample values for a button. Only buyId "com.rekoo.jpsyndrome02" and orderId
		// "100000" reach billing.
		SDKPay("1", "哈哈", "20", "200", "1", "", "ceshi_1001", "goumaimiaoshu", "100000", "com.rekoo.jpsyndrome02", 20, "name", "1001");
		
	}
	
	public void doExit(View _view){
		
		SDKExitApp();
		
	}
	
	public void doShow(View _view){
		
		openFloat();
		
	}
	
	public void doHide(View _view){
		
		closeFloat();
		
	}
	
	public void SDKInit() {
		
	}
	
	public void SDKLogin() {
		
	}

	public void SDKOnRoleLogin(String _roleId, String _roleName, String _roleLv, String _serverId, String _serverName) {
		// The role data is only logged. Billing setup then runs the same way as in doLogin, and
		// this is the path that makes mHelper ready for iab.
		RonDebugHelper.log("_roleId = " + _roleId + ", _roleName = " + _roleName + ", _roleLv = " + _roleLv + ", _serverId = " + _serverId + ", _serverName = " + _serverName);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true, "Unity");
		
		try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						RonDebugHelper.log("Problem setting up In-app Billing: " + result);
					}
					else {
						// Hooray, IAB is fully set up!
						RonDebugHelper.log("// Hooray, IAB is fully set up! " + result);
						// The inventory is queried only after a successful setup, because the
						// helper is not usable before then.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SDKOnRoleCreate(String _roleId, String _roleName, String _serverId, String _serverName) {
		RonDebugHelper.log("_roleId = " + _roleId + ", _roleName = " + _roleName + ", _serverId = " + _serverId + ", _serverName = " + _serverName);
		
	}
	
	public void SDKLogout() {
		
	}
	
	public void SDKShowCenter(boolean isShow) {
		Log.d("Unity", "Open SDK Center -------------->");
	}
	
	public void SDKPay(String roleid,
			 		   String roleName,
			 		   String roleLevel,
			 		   String roleBalance,
			 		   String roleVip,
			 		   String roleParty,
			 		   String serverName,
			 		   String buyDesc,
			 		   String orderId,
			 		   String buyId,
			 		   double price,
			 		   String buyName,
			 		   String serverId) {
		// Of the arguments, only buyId, orderId and price go on through iab. The double price
		// becomes a string, for example 20 becomes "20.0".
		RonDebugHelper.log("start pay roleid = " + roleid +
				   ", roleName = " + roleName +
				   ", roleLevel = " + 
				   ", roleBalance = " + roleBalance +
				   ", roleVip = " + roleVip +
				   ", roleParty = " + roleParty +
				   ", serverName = " + serverName +
				   ", buyDesc = " + buyDesc +
				   ", orderId = " + orderId +
				   ", buyId = " + buyId +
				   ", price = " + price +
				   ", buyName = " +  buyName +
				   ", serverId = " + serverId);
		
		iab(roleid,roleName,roleLevel,roleBalance,roleVip,roleParty,serverName,buyDesc,orderId,buyId,String.valueOf(price),buyName,serverId);
	}
	
	/**
	 * 支付回调
	 */
	public void OnPay(int _code, String _param) {
		// Unity splits the message on the flag. For example, code 0 with param "iab@@a@@b@@c@@1"
		// gives "0rongameiab@@a@@b@@c@@1". Only code 0 takes the success log branch.
		String tParam = _code + RONGAME_SPLIT_FLAG + _param;
		switch (_code) {
			case 0:
				RonDebugHelper.log("支付成功 OnPay code = " + _code + ", params = " + _param);
				break;
			default:
				RonDebugHelper.log("支付失败 _code = " + _code + ", _param = " + _param);
				break;
		}

		RonDebugHelper.log("支付结果 tParam = " + tParam);
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "PayCallback", tParam);
	}

	public void SDKConfirm(String SKU, String price) {
		// An SKU with no stored purchase does nothing, and no callback is made.
		Purchase mPurchase = mPurchaseMap.get(SKU);
		if(mPurchase != null) {
			// Consumption runs asynchronously. Its result is only logged, and Unity gets no
			// message from it.
			mHelper.consumeAsync(mPurchase, new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					RonDebugHelper.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
					if (mHelper == null) {
						RonDebugHelper.log("Error while consuming: mHelper is null");
					}
						
					if (result.isSuccess()) {
						RonDebugHelper.log("Success while consuming: " + result);
					}
					else {
						RonDebugHelper.log("Error while consuming: " + result);
					}
				}
			});			
		}
	}
	
	/**
	 * Runs when an inventory query started after setup finishes. It does nothing if the helper has
	 * already been disposed and nulled. For each configured SKU that is owned, it stores the
	 * purchase and reports it to Unity.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			RonDebugHelper.log("Query inventory finished.");
			if (mHelper != null) {
				// Is it a failure?
				if (result.isFailure()) {
					RonDebugHelper.log("Failed to query inventory: " + result);
				}
				else {
					RonDebugHelper.log("Query inventory was successful.");
					for (String SKU: IAB_SKUS) {
						// getPurchase returns null for SKUs that are not owned, so only owned
						// items are stored.
						Purchase gasPurchase = inventory.getPurchase(SKU);
						if(gasPurchase != null) {
							mPurchaseMap.put(SKU, inventory.getPurchase(SKU));
							verifyDeveloperPayload(inventory.getPurchase(SKU));
							RonDebugHelper.log("We have gas. Consuming it." + SKU);
						}
					}
				}
			}
		}
	};
	
	public void iab (String roleid,
	 		   String roleName,
	 		   String roleLevel,
	 		   String roleBalance,
	 		   String roleVip,
	 		   String roleParty,
	 		   String serverName,
	 		   String buyDesc,
	 		   String orderId,
	 		   final String buyId,
	 		   String price,
	 		   String buyName,
	 		   String serverId) {
		
		RonDebugHelper.log("Google Play In-app Billing:" + buyId + ", orderId = " + orderId);
		
		// buyId is the SKU and orderId is sent as the developer payload. The request code is a
		// random number from 0 to 99. onActivityResult forwards the result to the helper, which
		// calls the listener below.
		mHelper.launchPurchaseFlow(this,
								   buyId,
								   (int) (Math.random()*100),
								   new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				RonDebugHelper.log("Purchase finished: " + result + ", purchase: " + purchase);
				
				if (result.isFailure()) {
					RonDebugHelper.log("Error purchasing: " + result);
				} else {
					// buyId is final so this callback can key the map by the SKU that was
					// requested.
					mPurchaseMap.put(buyId, purchase);
					verifyDeveloperPayload(purchase);
				}
			}
		},
								   orderId);
	}
	
	/**
	 * Gathers the purchase JSON, the signature and the developer payload. It then queries the SKU
	 * details synchronously to get the display price, and reports all of them to Unity as a
	 * success with code 0. The price stays "0" if the query throws IabException.
	 */
	private void verifyDeveloperPayload(Purchase p) {
		
		String payload = p.getDeveloperPayload();
		String inapp_purchase_data = p.getOriginalJson();
		String inapp_data_signature = p.getSignature();
		
		String tPrice = "0";
		List<String> tSKUList = new ArrayList<String>();
		tSKUList.add(p.getSku());
		Inventory tInventory;
		try {
			// The true argument asks for SKU details, here for this one SKU only. This call blocks
			// until the answer arrives.
			tInventory = mHelper.queryInventory(true, tSKUList);
			tPrice = tInventory.getSkuDetails(p.getSku()).getPrice();
		} catch (IabException e) {
			e.printStackTrace();
		}
		
		// p.getOriginalJson() 支付的时候的详细内容
		// p.getSignature(); 支付的时候在手机端生成的签名
		// p.getDeveloperPayload(); 服务器序列号
		// tPrice 支付金额
		String tParam = "iab@@" + inapp_purchase_data+"@@" + inapp_data_signature+"@@" + payload + "@@" + tPrice;
		OnPay(0, tParam);
		
	}
	
	public void SDKExitApp() {
		RonDebugHelper.log("exitApp");
		// Tells Unity with "-1". The activity itself is not closed here.
		UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ExitCallback", "" + -1);
	}

	public void SetPushTag(String tag) {
		RonDebugHelper.log("推送XGPushTag:" + tag);
		
	}

	public String getSDKUid() {
		return mSDKUid;
	}
	
	public String GetMacAddress() {
		return "";
	}
	
	/***********************************
	 * 返回设备的唯一识别码
	 **********************************/
	public String SDKGetDeviceID() {
		
		// Tries sources in order and caches the first non-empty one: the cached value, then mIDFA,
		// then the MAC address, then the IMEI. If all are empty, "" is returned and the next call
		// tries again.
		if (!mDeviceID.isEmpty()) {
			RonDebugHelper.log("mDeviceID1 = " + mDeviceID);
			return mDeviceID;
		}
		
		mDeviceID = SDKGetIDFA();
		if (!mDeviceID.isEmpty()) {
			RonDebugHelper.log("mDeviceID2 = " + mDeviceID);
			return mDeviceID;
		}
		
		mDeviceID = GetMacAddress();	// 获取macAddress
		// Known dummy MAC values are treated the same as empty and fall through to the IMEI step.
		// The empty branch is that fall-through.
		if (mDeviceID.isEmpty() || mDeviceID.equals("00:00:00:00:00:00") || mDeviceID.equals("0") || mDeviceID.equals("02:00:00:00:00:00") || mDeviceID.equals("02:01:00:00:00:00")) {
		}
		else {
			RonDebugHelper.log("mDeviceID3 = " + mDeviceID);
			return mDeviceID;
		}
		
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();	// 获取imei
		// A null IMEI becomes "", so the isEmpty checks never see null.
		mDeviceID = (imei == null ? "" : imei);
		if (!mDeviceID.isEmpty()) {
			RonDebugHelper.log("mDeviceID4 = " + mDeviceID);
			return mDeviceID;
		}

		RonDebugHelper.log("mDeviceID5 = " + mDeviceID);
		return mDeviceID;
	}

	
	public String SDKGetIDFA() {
		return mIDFA;
	}



	/**
	 * Created when the activity is built, so it handles messages on the main thread. Only what ==
	 * 1 is acted on, and it takes the "mIDFA" string from the message bundle.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mIDFA = msg.getData().getString("mIDFA");
				RonDebugHelper.log("赋值成功：SDKGetIDFA2 = " + mIDFA);
			}
		}
	};
	
	public String GetImei() {
		
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike SDKGetDeviceID, this returns the raw value, which can be null.
		return tm.getDeviceId();
	}
	
	/**
	 * 获取操作系统版本名称
	 * @return
	 */
	public String GetOSVersionName() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取设备名称
	 * @return
	 */
	public String GetDeviceName() {
		return Build.DEVICE;
	}
	/**
	 * 去发邮件
	 */
	public void SetGoToEmail(String _roleId, String _roleName, String _serverName, String _deviceName, String _systemVersion, String _gameVersion) {
		String tEmail = "support@studio.example"; //统一设置
		String tTitle = "式神物語Androidお問い合わせ"; //统一设置
		
		// Html.fromHtml below turns each <br> into a line break in the styled body.
		String tNewLineFlag = "<br>"; 	// 统一设置，换行使用<BR>,不要使用\n
		
		String tCont = "お問い合わせありがとうございます。" + tNewLineFlag +
				"■お客様情報:" + _roleName + tNewLineFlag +
				"■ID:" + _roleId + tNewLineFlag +
				"■ご利用のワールド:"+ _serverName + tNewLineFlag+
				"■お問い合わせ内容をご記入ください。" + tNewLineFlag +
				"-------------------------" + tNewLineFlag +
				tNewLineFlag +
				tNewLineFlag +
				"-------------------------" + tNewLineFlag +
				"◆問題が発生した日時:" + tNewLineFlag +
				"◆ご使用の機種名:" + _deviceName + tNewLineFlag +
				"◆OSのバージョン:" + _systemVersion + tNewLineFlag +
				"◆アプリバージョン:" + _gameVersion + tNewLineFlag +
				tNewLineFlag + 
				"◆現象が発生した操作や状況 :" + tNewLineFlag +
				"エラーメッセージの内容:" + tNewLineFlag + 
				"-------------------------" ;

		// 系统发邮件

		Intent data = new Intent(Intent.ACTION_SENDTO);
		//统一设置 不要修改
		data.setType("text/html");
		// The mailto URI combined with ACTION_SENDTO aims the intent at mail apps, with the
		// address, subject and body filled in.
		data.setData(Uri.parse("mailto:" + tEmail));
		data.putExtra(Intent.EXTRA_SUBJECT, tTitle);
		data.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(tCont));
		startActivity(data);
	}

	/**
	 * 评分
	 */
	public void SetGoToMarket() {
		//统一设置  不要修改
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else { // 没有应用市场，通过浏览器跳转到Google Play
			//统一设置  不要修改
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(this, "ストアが見つかりません。", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * 打开的Url
	 */
	public void onOpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens any URI with ACTION_VIEW, so the system picks the app that handles it.
        startActivity(intent); 
    }
	
	/**
	 * 去获取运营商的名字
	 */
	public String GetSimOperatorInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimOperatorName();
	}
	
	private void closeFloat() {
		
	}
	
	private void openFloat() {
		
	}
	
	/**
	 * 拷贝文字到粘贴板中
	 * @param content
	 */
	@SuppressLint("NewApi")
	public void SDKCopy(String content) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData myClip = ClipData.newPlainText("text", content);
		cmb.setPrimaryClip(myClip);
	}
	
	/**
	 * 粘帖
	 */
	@SuppressLint("NewApi")
	public String SDKPaste() {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = cmb.getPrimaryClip();
		// Reads only the first clip item. With no clip or no text, the result is "".
		CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
		return text == null ? "" : text.toString();
	}
	
	private void ReceiveGiftCode() {
		String tUIScheme = getIntent().getScheme();
		RonDebugHelper.log("ReceiveGiftCode tUIScheme = " + tUIScheme);
		if (tUIScheme != null && tUIScheme.equals(GIFT_FLAG)) {
			String tStr = getIntent().getDataString();
			RonDebugHelper.log("ReceiveGiftCode tStr = " + tStr);
			// replace removes every occurrence of the prefix, not just the one at the start.
			tStr = tStr.replace(GIFT_FLAG + "://", "");
			RonDebugHelper.log("ReceiveGiftCode tStr1 = " + tStr);
			String[] tArr = tStr.split("&");
			for (int i = 0; i < tArr.length; i++) {
				String t = tArr[i];
				RonDebugHelper.log("ReceiveGiftCode t = " + t + ", i = " + i);
				if (t != null && !t.isEmpty()) {
					if (t.contains("=")) {
						String[] tSubArr = t.split("=", 2);
						String tKey = "";
						String tValue = "";
						if (tSubArr.length > 0){
							tKey = tSubArr[0];
						}
						if (tSubArr.length > 1){
							tValue = tSubArr[1];
						}
						RonDebugHelper.log("tKey tKey = " + tKey + ", tValue = " + tValue);
						if (tKey.contains(GIFT_FLAG_2)) {
							RonDebugHelper.log("gift = " + tKey +  ", value = " + tValue);
							mGiftCode = tValue;
						} else if(tKey.equalsIgnoreCase(URL_SCHEME_MEMBER)) {
							mCachedUrlSchemeMember = tValue;
						} else if(tKey.equalsIgnoreCase(URL_SCHEME_NOTICE)) {
							mCachedUrlSchemeNotice = tValue;
						} else if(tKey.equalsIgnoreCase(URL_SCHEME_RES_BASE)) {
							mCachedUrlSchemeResBase = tValue;
						} else if(tKey.equalsIgnoreCase(URL_SCHEME_VERCODE)) {
							mCachedUrlSchemeVerCode = tValue;
						}
					}
					
				}
			}
		}
	}
	
	public String SDKGetPhpMemberFile() {
		return mCachedUrlSchemeMember;
	}

	public String SDKGetNoticeUrl() {
		return mCachedUrlSchemeNotice;
	}

	public String SDKGetBaseResUrl() {
		return mCachedUrlSchemeResBase;
	}

	public String SDKGetVersionCode() {
		return mCachedUrlSchemeVerCode;
	}

	public String SDKGetGiftCode() {
		return mGiftCode;
	}
	
	public void SDKClearGiftCode() {
		// A later successful login runs init again and re-reads the same launch intent, which
		// brings the code back.
		mGiftCode = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing releases the billing connection. Nulling it makes the null checks in late
		// callbacks and in onActivityResult see that it is gone.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
		// Tears the process down after cleanup, so the next launch starts from a fresh state.
		finish();  
		System.exit(0);  
		android.os.Process.killProcess(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override  
	public void onWindowFocusChanged(boolean focus){  
	    super.onWindowFocusChanged(focus);  
	    // Regaining focus, for example after a dialog closes, can bring the bars back, so they are
	    // hidden again.
	    if(focus && mIsMatch){  
	        hideNavi();  
	    }  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		RonDebugHelper.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Returning here skips super, so activity results are not passed on while there is no
		// helper.
		if (mHelper == null) return;
		
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to IAB
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			RonDebugHelper.log("onActivityResult handled by IABUtil.");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/*****************************Velrito***********************************/

	/**
	 * 版本以及广告
	 */
	public void VerifiCationVelritoInfo(){

		// The platform is initialised only on the first call, and the app's signing-key hash is
		// logged at that time. Code 200 tells Unity to continue, 300 and 400 finish the activity,
		// and other codes are ignored.
		if (mPlatform == null) {
			VelritoBasePlatform.initPlatform(this);
			this.getHashKey("com.valvivik.sszh");
		}
		Log.e("Test", "Oncreate");
		mPlatform = VelritoBasePlatform.getInstance();
		mPlatform.velritoAdAndVersion(mContext, new VelritoCheckVersionListener() {

			@Override
			public void onCheckVersionResult(int resultCode, boolean is_success) {
				Log.e("Test", "resultCode----" + resultCode);
				if (resultCode == 200) {
					UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ValvivikCheckVersionResult", "");
				}else if (resultCode == 400) {
					finish();
				}else if (resultCode == 300) {
					finish();
				}
			}
		});
	}

	/**
	 * 登陆
	 */
	public void LoginInfo(){

		// Requires mPlatform. The callback either completes an account switch or stores a new user
		// and server.
		mPlatform.velritoLogin(this, new VelritoLoginListener(){
			@Override
			public void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo) {
				if (IsSwitchAcount) {
					IsSwitchAcount = false;
					UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "EfLogout", "");
					Log.e("Test", "---------切换账号登出成功----------");
				}else {
					Log.e("Test", "---------登陆成功----------");
					currentUser = user;
					currentServerInfo = serverInfo;
					// Fields are joined with "|", and the user block and server block are joined
					// with "-". For example: "id|type|value|sid|state-sid|name|addr|port|...".
					// Unity must split the message the same way.
					String tParamUser = user.getLoginId() + "|" + user.getUserType() + "|"
							+ user.getValue() + "|" + user.getSessionid() + "|" + user.getState();
					String tParamServer = serverInfo.getServerid() + "|" + serverInfo.getName() + "|"
							+ serverInfo.getAddress() + "|" + serverInfo.getPort() + "|" + serverInfo.getGame() + "|"
							+ serverInfo.getType() + "|" + serverInfo.getIswalled() + "|" + serverInfo.getVers() + "|"
							+ serverInfo.getMd5() + "|" + serverInfo.getStatus() + "|" + serverInfo.getInfo();
					String tParamUSInfo = tParamUser + "-" + tParamServer;
					UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ValvivikLoginSucc", tParamUSInfo);
					
					// init runs only after a real login, not after a switch-account logout.
					init();
				}
			}      
		});
		
	}
	
	/**
	 * 游戏服务器验证
	 */
	public void VerifyLoginInfo(){
		RonDebugHelper.log("-------开始进行伺服器验证-----------");
		// Both currentUser and currentServerInfo are dereferenced here, so this must follow a
		// successful login.
		RonDebugHelper.log("mContext:------" + mContext + "---------currentUser-------" + currentUser.getLoginId() + "------currentServerInfo--------------" + currentServerInfo.describeContents());
		mPlatform.velritoUserServiceLogin(mContext, currentUser, currentServerInfo, new VelritoUserServiceListener() {

	        @Override
			public void onUserServiceResult(int resultCode, String message, VelritoServerInfo serverInfo) {
	        	String SresultCode = resultCode + "";
	        	RonDebugHelper.log("-------向Unity 发送 伺服器验证Code-----------");
	        	// The result code goes to Unity as a decimal string, for example "200".
	        	UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ServiceLoginCallback", SresultCode);

			}
	    });

	}

	/**
	 * 游客绑定
	 */
	public void VelritoBindGuestUserAction(){
		RonDebugHelper.log("-------游客绑定-----------");
		mPlatform.velritoBindGuestUser(this, new VelritoBindListener() {

			@Override
			public void onBindResult(VelritoUser user) {
				// A null user leaves currentUser unchanged.
				if(user!=null){
					currentUser = user;
					 VelritoLog.e("john", "new user = "+user.toString());
				}
			}
		}, currentUser);
	}

	public void ObvaNiaAction(String roleName, String roleId){
		RonDebugHelper.log("-------游客绑定-----------");
        // Passes the role and the current session to obvaNia. The bind callback replaces
        // currentUser, and the page-close code goes to Unity as a string.
        mPlatform.obvaNia(mContext,currentUser, currentServerInfo, roleName, roleId, new VelritoBindListener() {
  			
  			@Override
  			public void onBindResult(VelritoUser user) {
  				currentUser = user;
  			}
  		}, new VelritoPageCloseListener() {
			
			@Override
			public void onPageClosed(int pagCode) {
				String tCode = pagCode + "";
				UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ValvivikPayCallback", tCode);
			}
		});
	}

	public void VelritoCSCenterAction(String roleName){
		RonDebugHelper.log("-------客服-----------RoleName---" + roleName);
		
		mPlatform.velritoCSCenter(mContext, currentUser, currentServerInfo, roleName, new VelritoBindListener() {
			@Override
			public void onBindResult(VelritoUser user) {
				currentUser = user;
				VelritoLog.e("john", "new user = "+user.toString());
			}
		});
	}

	public void VelritoSwitchAccountAction(){
		// The flag is set before switching, so the login callback that follows reports EfLogout
		// instead of a login.
		IsSwitchAcount = true;
		Log.e("Test", "-------账号切换----------");
		mPlatform.velritoSwitchAccount(this);
		RonDebugHelper.log("-------登出成功----------");
	}

	public void VelritoChangeServiceAction(){
		RonDebugHelper.log("-------切换伺服器：----------");
		mPlatform.velritoChangeService(mContext, currentUser, new VelritoChangeServiceListener() {
			@Override
			public void changeSuccess(VelritoServerInfo serverInfo) {
				// Only the server changes. The message keeps the current user and uses the same
				// "|" and "-" layout as login.
				currentServerInfo = serverInfo;
				String tParamUser = currentUser.getLoginId() + "|" + currentUser.getUserType() + "|"
						+ currentUser.getValue() + "|" + currentUser.getSessionid() + "|" + currentUser.getState();
				String tParamServer = serverInfo.getServerid() + "|" + serverInfo.getName() + "|"
						+ serverInfo.getAddress() + "|" + serverInfo.getPort() + "|" + serverInfo.getGame() + "|"
						+ serverInfo.getType() + "|" + serverInfo.getIswalled() + "|" + serverInfo.getVers() + "|"
						+ serverInfo.getMd5() + "|" + serverInfo.getStatus() + "|" + serverInfo.getInfo();
				String tParamUSInfo = tParamUser + "-" + tParamServer;
				UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "ValvivikChangeServerSucc", tParamUSInfo);
				RonDebugHelper.log("-------伺服器切换成功----------");
			}
		});
	}
	public void VelritoFbShareAction(String title,String description,String link,String pictureUrl){
		mPlatform.velritoFbShare(this,title,description,link,pictureUrl , new VelritoFBShareListener(){
			@Override
			public void onShareCallBack(boolean success) {
				VelritoLog.e("success flag:", success+"");
				if (success) {
					// Unity receives "1" on success and "0" otherwise.
					UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "EfShareCallbackTw", "1");
				}else {
					UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "EfShareCallbackTw", "0");
				}
			}
		} );
	}
	public void getHashKey(String packageName) {
		try {
			// For each signing certificate of the package, it logs a SHA digest encoded as Base64.
			// A missing package or an unavailable algorithm is only logged.
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			VelritoLog.e("main", "NameNotFoundException");
		} catch (NoSuchAlgorithmException e) {
			VelritoLog.e("main", "NoSuchAlgorithmException");
		}
	}
}
