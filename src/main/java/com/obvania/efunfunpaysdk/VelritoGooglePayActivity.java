/*
 * Shows a grid of purchasable items and runs an in-app purchase flow that is backed by a remote
 * server at every step. onCreate reads the player fields from the intent and asks googlePayAction
 * for the item list. requestSuccess stores the parallel item arrays and starts mHelper setup. When
 * setup succeeds, the grid is built and the owned inventory is queried, and each owned purchase is
 * reported through SupplementOrdersRequestTask before it is consumed. A tap either reports an
 * already-owned SKU the same way, or creates a server order whose oid becomes the purchase
 * payload; the purchase is verified against that oid and reported by CoinRequestTask. Results
 * reach the UI through the main-looper handler or AsyncTask callbacks, and the shared loading
 * dialog gates the whole flow.
 */
package com.obvania.efunfunpaysdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velrito.trade.util.Base64DecoderException;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.trade.util.VelritoInventory;
import com.velrito.trade.util.ObvaNiaException;
import com.velrito.trade.util.ObvaNiaResult;
import com.velrito.trade.util.ObvaNiaUtil;
import com.velrito.trade.util.ObvaNiaUtil.OnConsumeFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.OnIabPurchaseFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.OnIabSetupFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.QueryInventoryFinishedListener;
import com.velrito.trade.util.VelritoPurchase;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the billing flow, this activity overrides requestSuccess and requestFail and the
 * two-argument getVelritoResId of VelritoBaseView. Every resource lookup goes by name at runtime.
 */
public class VelritoGooglePayActivity extends VelritoBaseView {
	private ObvaNiaUtil mHelper;
	/**
	 * mAuthorization and mToken are the form field names that setBodyParams uses as map keys.
	 */
	private String mAuthorization = "authorization";
	private String mToken = "token";

	private GridView listView;
	private ObvaNiaAdapter_new adapter;
	
	/**
	 * item_key, amount_hkd, item_title, amount_usd and item_id are parallel arrays filled by
	 * requestSuccess and indexed by grid position. item_key[i] is the SKU, amount_hkd[i] is the
	 * price that goes into the signed strings, amount_usd[i] is the price shown, and item_id[i] is
	 * sent as param1.
	 */
	private String item_key[] = null;
	private String amount_hkd[] = null;
	/**
	 * product_item holds the titles the grid shows. setDisplaySKU sets it to item_title only when
	 * the billing helper returns one detail entry per title.
	 */
	private String product_item[] = null;
	private String item_title[] = null;
	private String amount_usd[] = null;
	private String item_id[] =null;
	
	/**
	 * -1 means no item is selected. A tap sets it, and the loading dialog's dismiss listener
	 * resets it. OrdersRequestTask launches the purchase only while it is still not -1.
	 */
	private int currentPostion = -1;
	private CoinRequestTask coinRequestTask;
	private OrdersRequestTask ordersRequestTask;

	private WindowManager  wm;
	
	private String sv = "";
	private String uid = "";
	private String gameCode = "";
	private String serverName;
	private String roleName;
	private String roleId;

	private ProgressDialog mLoading;


	/**
	 * These values are compared with the "code" field of the server JSON: 2000 for order creation,
	 * 3000 for a purchase report, and 3000 or 3001 for a supplement report.
	 */
	private String order_success_code = "2000";
	private String trade_success_code = "3000";
	private String supple_success_code="3001";
	/**
	 * Passed to launchPurchaseFlow. onActivityResult hands every result to mHelper, which checks
	 * the request code itself.
	 */
	private final int request_code = 10000;
	
	/**
	 * Set from item_id on each tap and added as param1 by setBodyParams. Supplement requests made
	 * at startup, before any tap, send no param1 because the field is still null.
	 */
	private String currentItemId;

	
	private TextView roleText;//角色
	private TextView serverText;//服务器
	private TextView promptText;//提示文字
	
	private LinearLayout payBodyLayout;
	private RelativeLayout payListLayout;
	
	
	private LinearLayout eff_layout_root;
	private ImageView eff_title;
	private ImageView eff_logo;
	private Button eff_back;
	
	
	/**
	 * Shows the message for a string resource, and finishes the activity when OK is pressed. The
	 * handler uses it for states where no purchase can go ahead.
	 */
	private void alertRedDialog(String resKey){
		alert(getString(getVelritoResId(resKey)), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VelritoGooglePayActivity.this.finish();
			}
		});
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(getVelritoResId("velrito_googlepaypage","layout"));
		sv=getIntent().getStringExtra("sv");
		uid=getIntent().getStringExtra("uid");
		gameCode=getIntent().getStringExtra("gameCode");
		serverName=getIntent().getStringExtra("serverName");
		roleName=getIntent().getStringExtra("roleName");
		roleId=getIntent().getStringExtra("rid");
		initActionList();
		findView();
		
		// The dialog stays up until a handler message arrives, because handleMessage calls
		// dismissLoading before each case.
		onShowLoading();
		VelritoLog.e("getResources", "orientation = "+getRequestedOrientation());
		if(getScreenWidth()>getScreenHeight()){
			setLandscapeParams();
		}else{
			setPortraitParams();
		}
	}
	
	/**
	 * Returns the first run of digits, or "" when there is none. For "ab12cd34" it returns "12",
	 * because the loop returns on its first match.
	 */
	private String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * sort the sku details in the order of item_key
	 * @param src
	 * @return orderedList
	 */
	private  List<String> sort(List<String> src){
		List<String> newList = null;
		if(src!= null&&src.size()!=0){
			 newList=new ArrayList<String>();
			 for (int i = 0; i < item_key.length; i++) {
				try {
					for (int j = 0; j < src.size(); j++) {
						JSONObject jsonobject = new JSONObject(src.get(j));
						if (jsonobject.optString("productId").equals(item_key[i])){
							newList.add(src.get(j));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return newList;
	}
	
	/**
	 *  1. get SKU Details list from google play 
	 *  2. reordered the SKU details list
	 *  3. set the product_item that display
	 */
	private void setDisplaySKU(){
		ArrayList <String> skus = new ArrayList<String>();
		if(item_key!=null&&item_key.length>0){
			for (String string: item_key) {
				skus.add(string); 
			}
		}
		try {
			List<String> skuDetail = mHelper.getAllSkuDetail(skus);
			skuDetail = sort(skuDetail);
			// product_item is filled only once; a value that is already set is kept and no checks
			// run.
			if(product_item==null){
				if (item_title==null) {
					handler.sendEmptyMessage(DISS_NO_SKU);//no sku
					return;
				}
				if(skuDetail!=null&&skuDetail.size()>0){//no items
					if(skuDetail.size()==item_title.length){
						product_item = item_title;
					}else{
						handler.sendEmptyMessage(DISS_NO_SKU);//no sku
					}
				}else{
					handler.sendEmptyMessage(DISS_GOOGLE_NO_SKU);//no sku
				}
			}
		}catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);//no sku
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);//no sku
		}
	}
	
	/**
	 * Both product_item and amount_usd must be non-empty, or the grid is hidden. The adapter takes
	 * the current screen size so it can size each cell.
	 */
	private void initListView(){
		if(product_item != null&&amount_usd !=null&&product_item.length>0&&amount_usd.length>0){
			adapter = new ObvaNiaAdapter_new(this, product_item, amount_usd,getScreenHeight(),getScreenWidth());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The loading dialog is not cancelable, so the flow cannot be interrupted by
					// the user. Code that dismisses it also triggers the listener set in
					// mhelperStartSetup, which clears the selection and cancels a pending order
					// task.
					if (!mLoading.isShowing()) {
						mLoading.show();
					}
					// Clears the previous order id, so that verifyDeveloperPayload cannot match an
					// oid from an earlier attempt.
					eff_orderId="";
					currentPostion = position;
					// queryInventory is called directly and returns its result, so the check runs
					// on a worker thread and not on the UI thread.
					new Thread() {
						@Override
						public void run() {
						
							String sku = item_key[currentPostion];
							currentItemId=item_id[currentPostion];
						try {
							VelritoInventory	inventory_product = mHelper.queryInventory(true,Arrays.asList(sku),null);
								// If the inventory holds no purchase for this SKU, a new server
								// order is created. Otherwise the owned purchase is reported again
								// with click_supple, so its outcome is toasted on its own rather
								// than added to the startup batch counters.
								if (inventory_product != null&& inventory_product.getPurchase(sku) == null) {
									ordersRequestTask = new OrdersRequestTask();
									ordersRequestTask.execute(0);// 立即购买执行
									
									
								} else {
									if (mLoading != null && !mLoading.isShowing()&&!isFinishing()) {
										mLoading.show();
									}
									SupplementOrdersRequestTask supplementOrdersRequestTask = new SupplementOrdersRequestTask(
											inventory_product.getPurchase(sku),click_supple);
									supplementOrdersRequestTask.execute("");
								}
							} catch (ObvaNiaException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(DISS_TRY_EXCPTION);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
									}
								});
							}
						};
					}.start();

				}

			});
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置横屏固定值
	 */
	private void setLandscapeParams(){
		
		setViewLayoutParams(payBodyLayout,getScreenWidth()*96/100, getScreenHeight()*6/7);
		
		setViewLayoutParams(eff_title, getScreenWidth(), (int)(0.125f*getScreenHeight()));
		setViewLayoutParams(eff_logo, (int)(0.1828125f*getScreenWidth()), (int)(0.083333334f*getScreenHeight()));
		// Built from the view's current params so the width and height just set are kept, while
		// the old rules are replaced by the centering rule.
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin=(int)(0.020833334f*getScreenHeight());
		params.addRule(RelativeLayout. CENTER_HORIZONTAL);//水平居中
		eff_logo.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new  RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		params1.leftMargin=(int)(0.1f*getScreenWidth());
		params1.addRule(RelativeLayout. CENTER_VERTICAL);//垂直居中
		eff_back.setLayoutParams(params1);
		
		
		roleText.setVisibility(View.GONE);
		// Landscape text size is 4% of screen height, which is 43.2px on a 1080px-high display.
		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight()*0.04f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight()*0.04f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight()*0.04f);
		su.setViewLayoutParams(listView, 0.9722222f, 0.546875f);
		listView.setVerticalSpacing(getScreenHeight()/90);
	}
	/**
	 * 设置竖屏固定值
	 */
	private void setPortraitParams(){
		// On a 1080x1920 screen, the title becomes 1080x180, the logo 420x111 with a 30px top
		// margin, the back margin 60px, and the body 1036x1440. Text is sized from the width here,
		// 0.048*1080 = 51.84px. Unlike landscape, the promptText size and the grid size are left
		// as the layout sets them.
		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		setViewLayoutParams(eff_title, getScreenWidth(), (int)(0.09375f*getScreenHeight()));
		setViewLayoutParams(eff_logo, (int)(0.3888889f*getScreenWidth()), (int)(0.0578125f*getScreenHeight()));
		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin=(int)(0.015625f*getScreenHeight());
		params.addRule(RelativeLayout. CENTER_HORIZONTAL);//水平居中
		eff_logo.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new  RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		params1.leftMargin=(int)(0.055555556f*getScreenWidth());
		params1.addRule(RelativeLayout. CENTER_VERTICAL);//垂直居中
		eff_back.setLayoutParams(params1);
		setViewLayoutParams(payBodyLayout,getScreenWidth()*96/100, (int)(0.75f*getScreenHeight()));
		
		
		roleText.setVisibility(View.GONE);
		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth()*0.048f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth()*0.048f);
		listView.setVerticalSpacing(getScreenWidth()/90);
	}
	private void findView(){
		// wm must be set here before getScreenWidth or getScreenHeight is called, since both read
		// it.
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		payBodyLayout =(LinearLayout) findViewById(getVelritoResId("eff_googlepay_content", "id"));
		payListLayout=(RelativeLayout) findViewById(getVelritoResId("eff_googlepay_list_root", "id"));
		roleText=(TextView) findViewById(getVelritoResId("eff_google_role_text", "id"));
		serverText=(TextView) findViewById(getVelritoResId("eff_google_server_text", "id"));
		promptText=(TextView) findViewById(getVelritoResId("eff_google_coin_type", "id"));
		listView=(GridView) findViewById(getVelritoResId("eff_googlepay_list", "id"));
		eff_layout_root = (LinearLayout) findViewById(getVelritoResId("eff_layout_root", "id"));
		eff_logo=(ImageView) findViewById(getVelritoResId("eff_logo", "id"));
		eff_title=(ImageView) findViewById(getVelritoResId("eff_title", "id"));
		eff_back=(Button) findViewById(getVelritoResId("eff_back", "id"));
		
		mLoading=new ProgressDialog(this);
		mLoading.setMessage("loading...");
		mLoading.setIndeterminate(true);	
		// Not cancelable, so only code can close the dialog.
		mLoading.setCancelable(false);
		// Labels are string resources with the intent extras appended; a missing extra shows as
		// "null".
		roleText.setText(getString(getVelritoResId("velrito_role_name_pay"))+roleName);
		serverText.setText(getString(getVelritoResId("velrito_current_server_pay"))+serverName);
		eff_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VelritoGooglePayActivity.this.finish();
			}
		});
		
	}
	
	private void initArray() {
		item_key = getResources().getStringArray(
				getVelritoResId("eff_sku_list", "array"));

		amount_usd = getResources().getStringArray(
				getVelritoResId("eff_pay_money_item", "array"));
	}

	/**
	 * The constants below are handler message codes. Each one picks an alert that finishes the
	 * activity, a toast that leaves it open, or a plain dismiss.
	 */
	private final static String TAG = "ObvaNiaActivity";
	private static final int DISS_FINISH = 200;
	private static final int DISS_NO_SKU = 201;
	private static final int DISS = 202;
	private static final int DISS_EXCPTION = 203;
	private static final int DISS_NO_INVENTORY = 204;
	private static final int DISS_TRY_EXCPTION = 205;
	private static final int DISS_GOOGLE_NO_SKU = 206;
	private static final int FAIL = -10;
	private static final int IAB_SETUP_FINSHED=300;

	/**
	 * Bound to the main looper so worker threads and billing callbacks can post UI work. Every
	 * message first closes the loading dialog. IAB_SETUP_FINSHED goes through here so the async
	 * inventory query starts on the main thread after the grid is built.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			dismissLoading();
			switch (msg.what) {
			case DISS_FINISH:
				alertRedDialog("eff_v3_nonsupport");
				break;
			case DISS_NO_SKU:
				alertRedDialog("eff_not_sku");
				break;
			case DISS_EXCPTION:
				showToast(getString(getVelritoResId("velrito_pay_except_text")));
				break;
			case DISS_NO_INVENTORY:
				showToast(getString(getVelritoResId("eff_query_inventory_error")));
				break;
			case DISS_TRY_EXCPTION:
				showToast(getString(getVelritoResId("velrito_try_except_text")));
				break;
			case DISS_GOOGLE_NO_SKU:
			  alertRedDialog("eff_google_not_sku");
				break;
			case IAB_SETUP_FINSHED:
				mHelper.queryInventoryAsync(mGotInventoryListener);
				break;
			case FAIL:
				// msg.obj is expected to be a product name String; a null obj shows nothing.
				if (msg.obj != null) {
					String product = (String) msg.obj;
					payFailHandle(product
							+ getString(getVelritoResId("eff_supplement_fail")));
				}
				break;
			case DISS:
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示loading框
	 */
	public void onShowLoading() {
		// The checks stop a dialog from being shown on an activity that is finishing, and stop a
		// second show while it is already visible.
		if (mLoading != null && !isFinishing() && !mLoading.isShowing()) {
			mLoading.show();
		}
	}

	/**
	 * 隐藏loading框
	 */
	public void dismissLoading() {
		if (mLoading != null && mLoading.isShowing() && !isFinishing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Called only from requestSuccess, after the item arrays are stored. On setup success, the
	 * order matters: setDisplaySKU fills product_item, initListView needs it, and only then is the
	 * inventory queried. The dismiss listener is registered here as well.
	 */
	private void mhelperStartSetup() {
		mHelper = new ObvaNiaUtil(this);
		mHelper.enableDebugLogging(true);
		VelritoLog.e(TAG, "Starting setup.");
		mHelper.startSetup(new OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(ObvaNiaResult result) {
				VelritoLog.e(TAG, "Setup finished.");
				boolean isSuccess = result.isSuccess();
				if (!isSuccess) {
					handler.sendEmptyMessage(DISS_FINISH);
					
				} else {
					VelritoLog.e(TAG,"Setup successful. Querying inventory.");	
					setDisplaySKU();//set SKU name and items that display
					initListView();
					handler.sendEmptyMessage(IAB_SETUP_FINSHED);
				}
			}
		});
		mLoading.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				currentPostion = -1;//隐藏后为未选中
				if(ordersRequestTask!=null&&ordersRequestTask.getStatus()!=Status.FINISHED){
					ordersRequestTask.cancel(true);
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we
	// own
	private ObvaNiaUtil.QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(ObvaNiaResult result,VelritoInventory inventory) {
			dismissLoading();
			if (result.isFailure()) {
				VelritoLog.e(TAG, "Query inventory fail.");
				handler.sendEmptyMessage(DISS_NO_INVENTORY);
				return;
			}
			List<VelritoPurchase> purchasesList = inventory.getAllPurchases();
			if (purchasesList != null && purchasesList.size() > 0) {
				onShowLoading();
				VelritoLog.e(TAG, "Query inventory was successful. purchasesList size = "+ purchasesList.size());
				inventorySize = purchasesList.size();
				for (VelritoPurchase velritoPurchase : purchasesList) {
					// Built without the click flag, so the outcome goes into the batch success and
					// failure messages.
					SupplementOrdersRequestTask supplementOrdersRequestTask = new SupplementOrdersRequestTask(
							velritoPurchase);
					supplementOrdersRequestTask.execute("");
				}
			} else {
				handler.sendEmptyMessage(DISS);
			}
		}
	};

	/**
	 * 验证购买成功后返回
	 * @param purchase
	 * @return
	 */
	private boolean verifyDeveloperPayload(VelritoPurchase purchase) {
		String payload = purchase.getDeveloperPayload();
		boolean result = false;
		try {
			String orderId = new String(VelritoBase64.decode(payload));

				if (orderId.equals(eff_orderId)) {
					result = true;
				} else {
					result = false;
				}
			} catch (Base64DecoderException e) {
				e.printStackTrace();
				VelritoLog.e(TAG, "Base64DecoderException.....");
			}

	
		return result;
	}
	

	/**
	 * 拼装后台服务器支付回调的参数
	 * @param authorization
	 * @param tokenString 
	 * @return
	 */
	private Map<String, String> setBodyParams(String authorization,String tokenString) {
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put(mAuthorization, authorization);
		bodyMap.put(mToken, tokenString);
		if(currentItemId!=null&&!"".equals(currentItemId)){
			bodyMap.put("param1", currentItemId);
		}
		return bodyMap;
	}


	/**
	 * 购买失败提示
	 * @param message 提示的文字
	 */
	private void payFailHandle(String message) {
		dismissLoading();
		showToast(message);
	}

	/**
	 * 获取sku对应的价格
	 * @param sku
	 * @return
	 */
	private String getSkuPrice(String sku) {
		if (sku != null && !"".equals(sku.trim())) {
			for (int i = 0; i < item_key.length; i++) {
				if (sku.equals(item_key[i])) {
					return amount_hkd[i];
				}
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * 获取Token的MD5数值
	 * @param srcString 源数据
	 * @param begin 切片开始位置
	 * @param end 切片结束位置
	 * @return
	 */
	private String getTokenMd5(String srcString, int begin, int end) {
		return MD5.getMD5(srcString).substring(begin, end).toLowerCase();
	}

	private void launchPurchase(String sku,String payload){
		mHelper.launchPurchaseFlow(this,sku , request_code,mPurchaseFinishedListener, payload);
	}
	
	@Override
	public void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
    /**
     * 支付回调逻辑
     */
	ObvaNiaUtil.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(ObvaNiaResult result,
				VelritoPurchase purchase) {

			if (result.isFailure()) {
				if (-1005 != result.getResponse()) {
					payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
				} else {
					dismissLoading();
				}
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				payFailHandle(getString(getVelritoResId("eff_verify_fail")));
				return;
			}

			coinRequestTask = new CoinRequestTask(purchase);
			coinRequestTask.execute(0);

		}
	};

	@Override
	public int getVelritoResId(String resName, String key){
		return getResources().getIdentifier(resName, key, getPackageName());
	}
	
	/**
	 * Looks up a "string" resource; alertRedDialog, the toasts and the URL and key parts all go
	 * through this overload.
	 */
	private int getVelritoResId(String resName){
		return getResources().getIdentifier(resName, "string", getPackageName());
	}


	/**
	 * The number of owned purchases found at startup, compared with the sum of the batch counters.
	 */
	private int inventorySize;

	/**
	 * The server order id for the current tap. It is cleared on each tap, used as the purchase
	 * payload, and included in CoinRequestTask's token, signature and authorization.
	 */
	private String eff_orderId;

	/**
	 * 消费产品请求
	 */
	private class CoinRequestTask extends
			AsyncTask<Integer, Integer, String> {
		private VelritoPurchase purchase;

		/**
		 * @param purchase订单对象
		 */
		public CoinRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		/**
		 * 发送消费请求
		 */
		private String sendCoinRequest(VelritoPurchase purchase) {
			// status is 1 only when purchaseState is 0. The token is 16 characters of MD5 over
			// uid, sku, time, sku again, status, price, sv, eff_orderId, the order id and the
			// eff_key_1 string. The order of these fields is part of the hashed data, so
			// reordering them changes both token and signature. A null purchase returns "" without
			// a request.
			String resultString = "";
			if (purchase != null) {
				long time = System.currentTimeMillis();
				int status = 0;
				if (purchase.getPurchaseState() == 0) {
					status = 1;
				}

				/* tokenString为MD5字符串 */
				String sku=purchase.getSku();
				String price = getSkuPrice(sku);
				String tokenString = uid + sku+time + purchase.getSku() +status + price +sv+eff_orderId+purchase.getOrderId()+getString(getVelritoResId("eff_key_1")); 
				String token = getTokenMd5(tokenString, 7, 23);
				String signeddata = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
				String google_signature = VelritoBase64.encode(purchase.getSignature().getBytes());
				String compdata = purchase.getSku()+purchase.getOrderId()+eff_orderId+";"+sv +price+status +getString(getVelritoResId("eff_key_1"))+token +time+signeddata+ google_signature;
				String signature = "";
				try {
					signature = MD5.getMD5(compdata);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DISS_TRY_EXCPTION);
				}

				// The authorization is Base64 of the colon-joined fields, ending with ":velrito".
				String authString = uid + ":" + purchase.getOrderId() + ":" + eff_orderId + ":"+gameCode +":"+ sv + ":" + sku + ":"+ purchase.getSku() + ":" + status + ":" + price + ":" + time + ":"+ signature + ":" + signeddata + ":"+ google_signature + ":velrito";
				String authorization = VelritoBase64.encode(authString.getBytes());
				// The URL is three string resources joined together; the order and supplement
				// requests differ only in their last part, eff_url_0 and eff_url_2.
				resultString = AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url"))+getString(getVelritoResId("eff_url_3"))+ getString(getVelritoResId("eff_url_1")),null, setBodyParams(authorization,token));
			}
			return resultString;

		}

		@Override
		protected String doInBackground(Integer... params) {

			return sendCoinRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null && !"".equals(result)) {
				try {
					JSONObject resultJson = new JSONObject(result);
					// On 3000, consumeAsync is called with "30000", and the listener receives a
					// code back. "30000" shows the pay-success toast and hands epoint to the ad
					// utility. Any other code shows the supplement-success text, and a consume
					// failure shows the consume-fail text.
					if (resultJson.has("code")&& trade_success_code.equals(resultJson.getString("code"))) {
						dismissLoading();
						// 消费
						mHelper.consumeAsync(purchase,
								new OnConsumeFinishedListener() {

									@Override
									public void onConsumeFinished(VelritoPurchase purchase,
											ObvaNiaResult result,String code){
										dismissLoading();
										// 消费失败
										if (result.isFailure()) {
											showToast(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_consume_fail")));// 购买成功但消费失败的情况下需要提示
										} else {
											if(!"30000".equals(code)){
												showToast(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_supplement_success")));// 补单成功
											}else if ("30000".equals(code)) {
												showToast(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_pay_success")));// 购买成功
												VelritoAdUtilNew.getInstance().doVelritoGooglePayActivityPurchase(getApplicationContext(), resultJson.optString("epoint"));
											}
										}
									}
								},"30000");

					} else if (resultJson.has("code")) {
						// 购买失败
						VelritoLog.e(TAG,"code = " + resultJson.getString("code"));
						payFailHandle(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_pay_fail")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payFailHandle(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_pay_fail")));
				}
			} else {
				VelritoLog.e(TAG, "CoinRequestTask result is  null.");
				payFailHandle(getProductName(purchase.getSku())+ getString(getVelritoResId("eff_pay_fail")));
			}
		}

	}

	/**
	 * 获取产品的名字
	 * @param sku
	 * @return
	 */
	private String getProductName(String sku) {
		if (sku != null && !"".equals(sku.trim())) {
			
		if (	key_title != null &&key_title.get(sku)!=null) {
				return key_title.get(sku);
			} else if (sku.equals(item_key[0])) {
				return product_item[0];
			} else if (item_key.length > 1 && sku.equals(item_key[1])) {
				return product_item[1];
			} else if (item_key.length > 2 && sku.equals(item_key[2])) {
				return product_item[2];
			} else if (item_key.length > 3 && sku.equals(item_key[3])) {
				return product_item[3];
			} else if (item_key.length > 4 && sku.equals(item_key[4])) {
				return product_item[4];
			} else if (item_key.length > 5 && sku.equals(item_key[5])) {
				return product_item[5];
			} else if (item_key.length > 6 && sku.equals(item_key[6])) {
				return product_item[6];
			}
			return "";
		} else {
			return "";
		}
	}

	/**
	 * 向后台服务器请求创建订单，此方法为异步任务
	 * 
	 */
	private class OrdersRequestTask extends
			AsyncTask<Integer, Integer, String> {

		/**
		 * 此方法为发送请求到后台服务器
		 * 
		 * @return 返回值是订单
		 */
		private String sendOrderRequest() {
			// The token is 16 characters of MD5 over uid, gameCode, time and the eff_key_0 string.
			// The signature hashes uid, sv, ";", the key, token and time. rid is added to the
			// shared body map.
			long time = System.currentTimeMillis();
			String tokenString = uid + gameCode +time
					+ getString(getVelritoResId("eff_key_0")); 
			String token = getTokenMd5(tokenString, 7, 23);
			String compdata = uid + sv + ";"
					+ getString(getVelritoResId("eff_key_0"))  + token +time ;
			String signature = "";
			String resultString = "";
			try {
				signature = MD5.getMD5(compdata);
			} catch (Exception e) {
				VelritoLog.e("Exception", "Exception = " + e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}

			String authString = uid + ":" + gameCode + ":" + sv + ":" + time+ ":" + signature + ":velrito";
			String authorization = VelritoBase64.encode(authString.getBytes());
			Map<String, String> map = setBodyParams(authorization,token);
			map.put("rid", roleId);
			resultString = AndroidHttpAccess.httpPost(
					getString(getVelritoResId("eff_url"))+ getString(getVelritoResId("eff_url_3"))+getString(getVelritoResId("eff_url_0")), null, map);
			return resultString;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return sendOrderRequest();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject resultJson = new JSONObject(result);
					// A 2000 reply without "oid" changes nothing, and the dialog stays open.
					if (resultJson.has("code")&& order_success_code.equals(resultJson.getString("code"))) {
						if (resultJson.has("oid")) {
							// The purchase is launched only if the dialog is still showing and the
							// selection is intact. A dismissal in the meantime has reset
							// currentPostion to -1, so the order is dropped.
							if (mLoading.isShowing()&&currentPostion!=-1) {
								eff_orderId = resultJson.getString("oid");
								launchPurchase(item_key[currentPostion], VelritoBase64.encode(eff_orderId.toString().getBytes()));
							}else {
								VelritoLog.e(TAG, "mLoading dissmiss or currentPostion ");
								dismissLoading();
							}
							
						}
					} else if (resultJson.has("code")) {
						VelritoLog.e(TAG, "code = " + resultJson.getString("code"));
						payFailHandle(getString(getVelritoResId("eff_order_fail")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					VelritoLog.e(TAG, "OrdersRequestTask JSONException....");
					payFailHandle(getString(getVelritoResId("eff_order_fail")));
				}
			} else {
				VelritoLog.e(TAG, "OrdersRequestTask result is  null.");
				payFailHandle(getString(getVelritoResId("eff_order_fail")));
			}
		}

	}
	/**
	 * Count finished reports in the startup batch. The increments are synchronized because they
	 * are called from several task callbacks.
	 */
	private int currentFailtSize = 0;
	private int supplementSuccessSize = 0;

	/**
	 * 自增补单失败的数量
	 */
	private synchronized void autoincrementsFail() {
		currentFailtSize++;
	}

	/**
	 * 自增补单成功的数量
	 */
	private synchronized void autoincrementsSuccess() {
		supplementSuccessSize++;
	}

	/**
	 * 获取当前补单的数量
	 * 
	 * @return
	 */
	private synchronized int getCurrentSupplementSize() {
		return currentFailtSize + supplementSuccessSize;
	}

	private StringBuffer supplementFailMessage = new StringBuffer();
	private StringBuffer supplementSucceedMessage = new StringBuffer();

	/**
	 * 补单成功的信息
	 * 
	 * @param subMessage
	 */
	private void setSupplementSuccessMessage(String subMessage) {
		if (getCurrentSupplementSize() < inventorySize) {
			supplementSucceedMessage.append(subMessage);
			supplementSucceedMessage.append(",");
		} else if (getCurrentSupplementSize() == inventorySize) {
			supplementSucceedMessage.append(subMessage);
			supplementSucceedMessage.append(getString(getVelritoResId("eff_supplement_success")));
		}
	}

	/**
	 * 补单失败的信息
	 * 
	 * @param subMessage
	 */
	private void setFailMessage(String subMessage) {
		// A name already in the buffer is skipped, so the same product is not listed twice in the
		// failure message.
		if(!supplementFailMessage.toString().contains(subMessage)){
			if (getCurrentSupplementSize() < inventorySize) {
				supplementFailMessage.append(subMessage);
				supplementFailMessage.append(",");
			} else if (getCurrentSupplementSize() == inventorySize) {
				supplementFailMessage.append(subMessage);
				supplementFailMessage.append(getString(getVelritoResId("eff_supplement_fail")));
			}	
		}
	}

	/**
	 * 显示补单结果
	 */
	private void showSupplementPrompt() {
		// Once every report is in, it toasts the failure list and then the success list, and
		// resets both counters. It always sends DISS so the loading dialog closes.
		if (getCurrentSupplementSize() >= inventorySize) {
			if (supplementFailMessage.toString() != null&& !"".equals(supplementFailMessage.toString().trim())) {
			 showToast(supplementFailMessage.toString());
			}
			 if(supplementSucceedMessage.toString() != null&& !"".equals(supplementSucceedMessage.toString().trim())){
				showToast(supplementSucceedMessage.toString());
			}
			currentFailtSize = 0;
			supplementSuccessSize = 0;
		}
		handler.sendEmptyMessage(DISS);
	}

	/**
	 * Marks a supplement started by a tap rather than by the startup batch.
	 */
	private final int click_supple = 99;

	/**
	 * 检测消费成功
	 * 
	 */
	private class SupplementOrdersRequestTask extends
			AsyncTask<String, Integer, String> {

		private VelritoPurchase purchase;
		/**
		 * Defaults to 0, which puts the outcome in the batch messages.
		 */
		private int is_click = 0;

		/**
		 * 此方法为初始化补单
		 * 
		 * @param purchase
		 *            订单
		 */
		public SupplementOrdersRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		public SupplementOrdersRequestTask(VelritoPurchase purchase,int is_click) {
			this.purchase = purchase;
			this.is_click = is_click;
		}

		@Override
		protected String doInBackground(String... params) {
			return sendSupplementRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !"".equals(result)) {
				try {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.has("code")) {
						
						if (trade_success_code.equals(resultJson.getString("code"))||supple_success_code.equals(resultJson.getString("code"))) {
							// 消费
							mHelper.consumeAsync(purchase,new OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(VelritoPurchase purchase,
												ObvaNiaResult result,String code) {
											dismissLoading();
											if (result.isFailure()) {
												supplementFailPrompt(purchase.getSku());
												VelritoLog.e(TAG, "result.isFailure()");
											} else {
												if(!"30000".equals(code)){
													supplementSucPrompt(purchase.getSku());
													VelritoLog.e(TAG, "code = " + code);
												}else if ("30000".equals(code)) {
													supplementSucPrompt(purchase.getSku());
													VelritoLog.e(TAG, "code = 3000");													
												}

											}
										}
									},resultJson.getString("code"));
						} else {
							VelritoLog.e(TAG,"code === "+ resultJson.getString("code"));
							supplementFailPrompt(purchase.getSku());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					VelritoLog.e(TAG, "code = supplement JSONException == ");
					supplementFailPrompt(purchase.getSku());
				}
			} else {
				VelritoLog.e(TAG, "code = supplement == null");
				supplementFailPrompt(purchase.getSku());
			}
		}

		/**
		 * 返回补单失败信息
		 * @param sku 商品sku
		 */
		private void supplementFailPrompt(String sku) {
			if (is_click != click_supple) {
				autoincrementsFail();
				setFailMessage(getProductName(sku));
				showSupplementPrompt();
			} else {
				payFailHandle(getProductName(sku)+ getString(getVelritoResId("eff_supplement_fail")));
			}
		}

		/**
		 * 返回补单成功信息
		 * @param sku 商品sku
		 */
		private void supplementSucPrompt(String sku) {
			if (is_click != click_supple) {
				autoincrementsSuccess();
				setSupplementSuccessMessage(getProductName(sku));
				showSupplementPrompt();
			} else {
				showToast(getProductName(sku)+ getString(getVelritoResId("eff_supplement_success")));
				dismissLoading();
			}
		}

		/**
		 * 补单请求
		 * @param purchase 订单
		 * @return
		 */
		private String sendSupplementRequest(VelritoPurchase purchase) {
			// Built like sendCoinRequest but with the eff_key_2 string, a different field order,
			// and no eff_orderId, because an owned purchase has no order from this session. status
			// is 1 only for purchaseState 0.
			String resultString = "";
			int status = 0;
			if (purchase.getPurchaseState() == 0) {
				status = 1;
			}
			long time = System.currentTimeMillis();
			String price = getSkuPrice(purchase.getSku());
			String tokenString = uid + sv + purchase.getSku() + purchase.getSku()+ price + status + time + purchase.getOrderId()+getString(getVelritoResId("eff_key_2"));
			String token = getTokenMd5(tokenString, 7, 23);
			String signeddata = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
			String google_signature = VelritoBase64.encode(purchase.getSignature().getBytes());
			String compdata = uid + sv + purchase.getOrderId()+purchase.getSku() +";"
					+ status + price + getString(getVelritoResId("eff_key_2","string")) + token+time+ signeddata  + google_signature;
			String signature = "";
			try {
				signature = MD5.getMD5(compdata);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}
			String authString = uid + ":" + purchase.getOrderId() + ":" + gameCode + ":" + sv + ":"+ purchase.getSku()+":" + purchase.getSku() + ":" + status + ":"+ price + ":" + time + ":" + signature + ":" + signeddata + ":"+ google_signature + ":velrito";
			String authorization = VelritoBase64.encode(authString.toString().getBytes());
			resultString = AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url"))+ getString(getVelritoResId("eff_url_3")) + getString(getVelritoResId("eff_url_2")),null, setBodyParams(authorization,token));
			return resultString;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to mHelper first; only the ones it does not handle reach super.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			VelritoLog.e(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	
	@Override
	public void requestSuccess(Form form) {
		@SuppressWarnings("unchecked")
		Map<String,Object> map = (Map<String, Object>) form.getData();
		//  "code":"1000"
		String code = ""+map.get("code");
		if ("1000".equals(code)) {
			try {
				String[] item_id = (String[])map.get("item_id");
				HashMap<String, String> key_title = (HashMap<String, String>) map.get("key_title");
				String[] item_title = (String[])map.get("item_title");
				String[] item_key = (String[])map.get("item_key");
				String[] amount_hkd = (String[])map.get("amount_hkd");
				String[] amount_usd = (String[])map.get("amount_usd");
				if (item_key!=null&&item_key.length>0) {
					this.item_title = item_title;
					this.item_key = item_key;
					this.amount_hkd = amount_hkd;
					this.amount_usd = amount_usd;
					this.item_id = item_id;
					this.key_title = key_title;
					mhelperStartSetup();
				} else {
					handler.sendEmptyMessage(DISS_NO_SKU);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(DISS_NO_SKU);
			}

		} else {
			handler.sendEmptyMessage(DISS_NO_SKU);
		}
	}

	@Override
	public void requestFail(Form form) {
		handler.sendEmptyMessage(DISS_NO_SKU);
	}
	
	/**
	 * Maps a sku to its display name, checked first by getProductName.
	 */
	private HashMap<String,String> key_title = null;

	/**
	 *  请求sku和item id
	 */
	private void initActionList(){
		VelritoLog.d(TAG, "initActionList---start---");
		googlePayAction.getItem(uid,sv);
		VelritoLog.d(TAG, "initActionList---end---");
	}

	
	
	
	
	@ActionInject
	private VelritoGooglePayAction googlePayAction;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// dismissLoading skips a dialog while the activity is finishing, which it is here, so the
		// dialog is dismissed directly to close its window.
		super.onDestroy();
		dismissLoading();
		if (mLoading != null) {
			mLoading.dismiss();
		}
		if (mHelper != null) {
			mHelper.dispose();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortrait();
		}
	}
	
	private void setLandscape() {
		setLandscapeParams();
		notifyAdapterDataSetChanged();
	}
	
	/**
	 * Creates the adapter if the grid was never built, and otherwise updates its screen size and
	 * redraws. Does nothing until product_item is filled.
	 */
	private void notifyAdapterDataSetChanged() {
		if((product_item != null && product_item.length > 0)){
			if(adapter == null){
				adapter = new ObvaNiaAdapter_new(this, product_item, amount_usd,getScreenHeight(),getScreenWidth());
				listView.setAdapter(adapter);
			}else{
				adapter.setScreenH(getScreenHeight());
				adapter.setScreenW(getScreenWidth());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setPortrait() {
		setPortraitParams();
		notifyAdapterDataSetChanged();
	}
	
	/**
	 * Read from the default display on each call, so the values follow rotation.
	 */
	public int  getScreenWidth() {
        return wm.getDefaultDisplay().getWidth();
    }
	
	 public int getScreenHeight(){
	    	return wm.getDefaultDisplay().getHeight();
	 }
	 
	 /**
	  * Changes the view's existing params, so the view must already have params from its layout.
	  */
	 private void setViewLayoutParams(View view,int width,int height){
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width=width;
			view.setLayoutParams(params);
		}
	 /**
		 * 设置正方形控件，用高做边长
		 * @param view
		 * @param height 
		 */
		protected void setViewLayoutByHeight(View view,int height){
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = height;
			params.width=height;
			view.setLayoutParams(params);
		}

		/**
		 * Only the TextView from the inflated layout is used as the dialog content. Cancelling
		 * also finishes the activity, so these dialogs always end it.
		 */
		private void alert(String message, DialogInterface.OnClickListener okLis) {
			View v = LayoutInflater.from(this).inflate(
					this.getResources().getIdentifier("eff_dialog_title",
							"layout", this.getPackageName()), null, false);
			TextView textView = (TextView) v.findViewById(getVelritoResId("eff_google_d_title","id"));
			textView.setText(message);
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setView(textView);
			bld.setNeutralButton(getVelritoResId("eff_pay_ok"), okLis);
			bld.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					VelritoGooglePayActivity.this.finish();
				}
			});
			bld.create().show();
		}
}
