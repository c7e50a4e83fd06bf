/*
 * Presents the SDK's login choice screen, with guest, Facebook and account login plus a privacy
 * page, and lays out its views for portrait or landscape. Clicks start requests on the injected
 * action objects, and their results come back through requestSuccess. That method does one of
 * three things: saves the login through VelritoBasePlatform and finishes, hands a guest user to
 * guestRecordAction, or shows an error toast picked by request type and result code. Guest login
 * reads the bind state and the bound account name from the platform and from files under filePath,
 * and copies whichever side has the value to the other. An activity-private timestamp decides
 * whether a confirmation dialog is shown first. The login type from the launching intent is passed
 * on to every follow-on screen and to each save.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLoginAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBLoginListener;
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
import com.facebook.AccessToken;

import java.io.IOException;
import java.util.Map;

/**
 * 用户选择登录界面
 */
@ContentViewInject(name = "velrito_login_layout")
public class VelritoLoginActivity extends VelritoBaseView implements View.OnClickListener {
    /**
     * 注意：
     * 游客登录 ：使用<code>guestAction.guestLogin(guestCode)</code> action
     * <p/>
     * guestCode ： <code>VelritoSDKUtil.getMachineCode(this)</code> 方法获取
     */
    @ActionInject
    private VelritoLoginAction action;
    /**
     * 第三方登录
     */
    @ActionInject
    private VelritoPartnerLoginAction partyAction;
    /**
     * 游客登录
     */
    @ActionInject
    private VelritoGuestLoginAction guestAction;
    /**
     * 游客登录记录action
     */
    @ActionInject
    private VelritoGuestLoginRecordAction guestRecordAction;
    /**
     * logo
     */
    @ViewInject(name = "eff_logo")
    private ImageView eff_logo;
    /**
     * 游客登陆按钮容器
     */
    @ViewInject(name = "eff_guest_login_layout")
    private RelativeLayout eff_guest_login_layout;
    /**
     * facebook登陆按钮容器
     */
    @ViewInject(name = "eff_fb_login_layout")
    private RelativeLayout eff_fb_login_layout;
    /**
     * 账号登陆按钮
     */
    @ViewInject(name = "eff_account_login")
    private Button eff_account_login;
    /**
     * 隐私条款
     */
    @ViewInject(name = "eff_privacy_page")
    private TextView eff_privacy_page;
    /**
     * “或” 图片
     */
    @ViewInject(name = "eff_or")
    private ImageView eff_or;

    /**
     * 界面布局
     */
    @ViewInject(name = "eff_layout_root")
    private RelativeLayout eff_layout_root;

    /**
     * Log tag; getBindAccount uses it when it writes a fresh account image.
     */
    public final String TAG = "VelritoLoginAcitvity";

    /**
     * May be null when the launching intent has no "logintype" extra; it is forwarded as-is to the
     * account screen, the guest record action and saveLoginInfo.
     */
    private String loginType;

    /**
     * Built once per instance from the SD card path, "/velrito/" and the game code; the
     * bind-state, bind-account, game-name and recovery-image files are all read and written under
     * this directory.
     */
    public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
            + VelritoConstant.GAME_CODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any click can happen, so every login path below sees the same value.
        loginType = getIntent().getStringExtra("logintype");
    }

    @Override
    public void init() {
        super.init();
        // All four views share this one listener; onClick tells them apart by reference
        // comparison, so a view added here also needs a branch there.
        eff_guest_login_layout.setOnClickListener(this);
        eff_fb_login_layout.setOnClickListener(this);
        eff_account_login.setOnClickListener(this);
        eff_privacy_page.setOnClickListener(this);
    }

    /**
     * This and the following lifecycle overrides only delegate to VelritoBaseView and add no
     * behaviour of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setVertical() {
        super.setVertical();
        float fonsizeCount = 0.0f;
        // The value is 0.055555556 times the screen width, for example 40 on a width of 720.
        fonsizeCount = 0.055555556f * su.getScreenWidth();
        // Portrait uses the "_s" background and landscape the "_h" one; both orientations pass
        // matching arguments for the guest and Facebook containers and the account button, so
        // those three stay the same size within each orientation.
        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
        su.setViewLayoutParams(eff_logo, 0.3472222f, 0.1796875f);
        su.setViewLayoutParams(eff_guest_login_layout, 0.8888889f, 0.0625f);
        su.setViewLayoutParams(eff_fb_login_layout, 0.8888889f, 0.0625f);
        su.setViewLayoutParams(eff_account_login, 0.8888889f, 0.0625f);
        su.setViewLayoutWidth(eff_or, 0.7916667f);
        su.setViewLayoutMagin(eff_logo, 0.1328125f, 1);
        su.setViewLayoutMagin(eff_guest_login_layout, 0.35f, 1);
        su.setViewLayoutMagin(eff_fb_login_layout, 0.4171875f, 1);
        su.setViewLayoutMagin(eff_account_login, 0.53125f, 1);
        su.setViewLayoutMagin(eff_or, 0.025f, 1);
    }

    @Override
    public void setLandScape() {
        super.setLandScape();
        // Compared with portrait, the landscape branch passes the account button the largest
        // margin value of the three buttons, 0.7416667 against 0.41666666 and 0.5277778.
        eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
        su.setViewLayoutParams(eff_logo, 0.1953125f, 0.31944445f);
        su.setViewLayoutParams(eff_account_login, 0.7984375f, 0.1f);
        su.setViewLayoutParams(eff_guest_login_layout, 0.7984375f, 0.1f);
        su.setViewLayoutParams(eff_fb_login_layout, 0.7984375f, 0.1f);
        su.setViewLayoutWidth(eff_or, 0.740625f);
        su.setViewLayoutMagin(eff_logo, 0.06944445f, 1);
        su.setViewLayoutMagin(eff_account_login, 0.7416667f, 1);
        su.setViewLayoutMagin(eff_guest_login_layout, 0.41666666f, 1);
        su.setViewLayoutMagin(eff_fb_login_layout, 0.5277778f, 1);
        su.setViewLayoutMagin(eff_or, 0.055555556f, 1);
    }

    @Override
    public void requestSuccess(Form form) {
        Map<String, Object> map = form.getData();
        // Throws if the data has no "code" entry or the entry is not numeric, because nothing
        // catches it here.
        int resultCode = Integer.valueOf(map.get("code").toString());
        // Codes 1000 and 10000 are the only ones taken as success; any other code goes to the
        // error toasts below.
        if (resultCode == 1000 || resultCode == 10000) {
            VelritoUser user = (VelritoUser) map.get("userinfo");
            // Only users whose state is "1" go through the machine-id and recovery-image check;
            // other users skip straight to saving the login.
            if ("1".equals(user.getState())) {
                String machineId = VelritoSDKUtil.getMachineCode(this);
                if ("".equals(machineId)) {
                    showToast(getResString("velrito_guest_record_machineid_null"));
                    // Here the loading indicator is hidden and the screen stays open; nothing is
                    // saved.
                    disLoading();
                    return;
                }
                // 如果文件存在，而且游戏名称相同
                if (FileUtil.isFileExist(filePath, "velrito_uid_recovery.png")
                        && getResString("game_name").equals(getGameName())) {
                    // 已经存在了，就不创建了
                } else {
                    // The user and login type are handed to guestRecordAction and the method
                    // returns early, so this path neither saves the login nor finishes the screen
                    // here.
                    guestRecordAction.setVelritoUser(user);
                    guestRecordAction.setLoginType(loginType);
                    guestRecordAction.getGuestLoginRecord(user.getLoginId(), machineId);
                    return;
                }

            }
            // Reached both by users whose state is not "1" and by state "1" users whose recovery
            // image already exists with a matching game name.
            VelritoBasePlatform.getInstance().saveLoginInfo(this, user,
                    false, loginType);
            finish();
        } else {
            // The indicator is hidden before any toast, so the user can pick another option after
            // a failure.
            disLoading();
            // Request type 6 has its own message keys for 1004 to 1006.
            if (form.getRequestType() == 6) {
                if (resultCode == 1004) {
                    showToast(getResString("velrito_partner_1004"));
                } else if (resultCode == 1005) {
                    showToast(getResString("velrito_partner_1005"));
                } else if (resultCode == 1006) {
                    showToast(getResString("velrito_partner_1006"));
                } else {
                    showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                            + resultCode);
                }
            } else if ((form.getRequestType() == 1)
                    || form.getRequestType() == 3) {
                // Types 1 and 3 share message keys and add 1007; an unlisted code such as 1008
                // shows the "velrito_fail_login" and "velrito_error_code" texts followed by 1008.
                if (resultCode == 1004) {
                    showToast(getResString("velrito_login_1004"));
                } else if (resultCode == 1005) {
                    showToast(getResString("velrito_login_1005"));
                } else if (resultCode == 1006) {
                    showToast(getResString("velrito_login_1006"));
                } else if (resultCode == 1007) {
                    showToast(getResString("velrito_login_1007"));
                } else {
                    showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                            + resultCode);
                }
            } else {
                // All other request types give 10001 its own message; every other code falls back
                // to the generic text with the code appended.
                if (resultCode == 10001) {
                    showToast(getResString("velrito_login_params_error"));
                } else if (resultCode == 10002) {
                    showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                            + resultCode);
                } else {
                    showToast(getResString("velrito_fail_login") + getResString("velrito_error_code")
                            + resultCode);
                }
            }
        }
    }

    @Override
    public void requestFail(Form form) {
    }

    @Override
    public void onClick(View v) {
        if (v == eff_guest_login_layout) {
            // 游客登录
            guestLogin();
        } else if (v == eff_fb_login_layout) {
            // A current Facebook session is reused without a new Facebook login; if it has no
            // token or no user id, the click does nothing and no loading indicator is shown.
            if (VelritoBasePlatform.getInstance().isFbLogined()) {
                AccessToken accessToken = VelritoBasePlatform.getInstance().getCurAccessTokenFB();
                if (accessToken == null || accessToken.getUserId() == null) {
                    return;
                }
                showLoading();
                partyAction.partyLogin(accessToken.getUserId(), "GET/allGame/fblogin.do", "fb");
            } else {
                // When the callback reports that login failed, nothing happens: no toast and no
                // loading indicator.
                VelritoBasePlatform.getInstance().fbLogin(this, new VelritoFBLoginListener() {

                    @Override
                    public void onFbLoginResult(boolean isLogined, String userid) {
                        if (isLogined) {
                            showLoading();
                            partyAction.partyLogin(userid, "GET/allGame/fblogin.do", "fb");
                        }
                    }
                });
            }
        } else if (v == eff_account_login) {
            // 帐号登录
            Intent intent = new Intent();
            // The login type is passed on so the account screen can use it, and this screen is
            // finished, so leaving the account screen does not return here.
            intent.putExtra("logintype", loginType);
            intent.setClass(this, VelritoAccountLoginActivity.class);
            startActivity(intent);
            this.finish();
        } else if (v == eff_privacy_page) {
            // Unlike the account button, this does not finish the screen, so closing the privacy
            // page returns here.
            Intent intent = new Intent(this, VelritoPrivatcyPageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * guest login
     */
    private void guestLogin() {
        // The same machine code is used later as the guest login code, and an empty or null value
        // stops the flow before any network check.
        final String guestCode = VelritoSDKUtil.getMachineCode(this);
        if (null == guestCode || guestCode.equals("")) {
            showToast(getResString("velrito_get_mac_fail"));
            return;
        }
        // check network
        if (!VelritoSDKUtil.checkNetworkState(this)) {
            // With no network, only the alert is shown and no request is made.
            showAlertDialog();
        } else {
            // 判断该游客帐号是否绑定
            if (isBind()) {
                // A bound guest cannot log in as a guest from here; the dialog's only button sends
                // the user to account login with the bound name filled in.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResString("eff_find_back_have_account"))
                        .setMessage(getResString("eff_find_back_for_safe"))
                        .setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showLoading();
                                // 强制用户先登陆，再去登陆游客 ，已跳转页面为Login界面为主
                                focusPass(getBindAccount());
                            }
                        }).show();
            } else {
                // check last login time
                long loginTime = getLoginTime();
                // A stored time of 0 means the dialog was never confirmed, so the dialog is shown.
                if (loginTime != 0) {
                    Long distance = System.currentTimeMillis() - loginTime;
                    // If the last confirmation was two days ago, the distance is 172,800,000 ms,
                    // below the 259,200,000 ms limit, so the guest logs in with no dialog. This
                    // path does not refresh the stored time, so the dialog comes back three days
                    // after the last confirmation even if the user logs in often.
                    if (distance < timeDistance()) {
                        showLoading();
                        guestAction.guestLogin(guestCode);
                        return;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResString("eff_find_back_dialog_title"))
                        .setMessage(getResString("eff_find_back_dialog_message"))
                        .setPositiveButton(getResString("velrito_retry"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The time is stored only when the dialog is confirmed; closing
                                // the dialog another way starts no login and stores nothing.
                                saveCurrentTime();
                                showLoading();
                                guestAction.guestLogin(guestCode);
                            }
                        }).show();
            }
        }

    }

    /**
     * Starts the account screen flagged as bound with the given name; unlike the account button it
     * does not finish this screen.
     */
    private void focusPass(String uname) {
        Intent intent = new Intent(this, VelritoAccountLoginActivity.class);
        intent.putExtra("isBinded", true);
        intent.putExtra("bindedName", uname);
        intent.putExtra("logintype", loginType);
        startActivity(intent);
    }

    /**
     * 保存游客的时候保存游客与服务器的绑定状态
     */
    private boolean isBind() {
        // Platform state and file are combined case by case. If the platform says false and the
        // file exists, the file can restore true, but only while the SD card is available. If the
        // file is missing, the platform value is written, whether true or false. If the platform
        // says true and the file exists, the file is neither read nor changed.
        boolean isBind = VelritoBasePlatform.getInstance().isBind(this);
        boolean verifyFile = FileUtil.isFileExist(filePath, "isBindState_file.db");

        if (!isBind && verifyFile) {
            // 文件存在
            if (FileUtil.isSdCardAvailable()) {
                try {
                    String state = FileUtil.readFile(filePath, "isBindState_file.db");
                    if ("true".equals(state)) {
                        isBind = true;// 还原为true
                        // 还原应用中的状态
                        VelritoBasePlatform.getInstance().setIsBindState(this, isBind);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (!verifyFile) {
            // 如果文件不存在 只能说明这是第一次打开应用
            try {
                // Writes the boolean as the text "true" or "false", which is the form the read
                // branch above compares against.
                FileUtil.writeFile(filePath, "isBindState_file.db", isBind + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isBind;
    }

    /**
     * 如果游客帐号绑定成功就保存绑定的那个帐号（指的是非游客帐号）的用户名
     */
    private String getBindAccount() {
        // Follows the same rules as isBind: the file fills in an empty platform name, and a
        // missing file is created from the platform name, which may be "".
        String uname = VelritoBasePlatform.getInstance().getBindAccount(this);
        boolean verifyFile = FileUtil.isFileExist(filePath, "bindAccount_file.db");
        try {
            if ("".equals(uname) && verifyFile) {
                uname = FileUtil.readFile(filePath, "bindAccount_file.db");
                // A null read is treated as no name, so the name is neither restored nor used for
                // an image.
                if (uname == null) {
                    uname = "";
                }
                if (!"".equals(uname)) {
                    // 存入还原 若文件的名不为""
                    VelritoBasePlatform.getInstance().setBindAccount(this, uname);
                }
            } else if (!verifyFile) {
                FileUtil.writeFile(filePath, "bindAccount_file.db", uname);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write error the name stays the platform's, "" when it has none, which
            // skips the image step below.
            uname = VelritoBasePlatform.getInstance().getBindAccount(this);
        }
        // 若帐号图片不存在则重新保存一张
        if (!"".equals(uname)
                && !FileUtil.isFileExist(filePath, "velrito_" + uname + ".png")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
            String path = VelritoBitmapUtil.saveVelritoCountBitmap(this, bitmap, uname);
            VelritoLog.e(TAG, "save account again is success:" + path);
        }
        // Runs on every return path, including when no name is found.
        disLoading();// 隐藏loading
        return uname;
    }

    private long getLoginTime() {
        // getPreferences is private to this activity, so the stored time is not shared with the
        // account screen or other activities.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        return sp.getLong("guest_login_time", 0);
    }

    /**
     * 计算3天的毫秒数
     *
     * @return long 毫秒
     */
    private Long timeDistance() {
        // Starting from 1L keeps the product in long arithmetic: 1000*60*60*24*3 = 259,200,000 ms.
        return 1L * 1000 * 60 * 60 * 24 * 3;
    }

    /**
     * 保存游客登陆时间
     */
    private void saveCurrentTime() {
        long cur_time = System.currentTimeMillis();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // commit writes synchronously, so the time is stored before the login request starts on
        // the next line of the dialog handler.
        sp.edit().putLong("guest_login_time", cur_time).commit();
    }

    /**
     * 获得游戏的名称（信息来自sd卡）
     */
    private String getGameName() {
        // Returns "" when the SD card is unavailable, when the file is missing, or when the read
        // throws.
        String game_name = "";
        try {
            if (!FileUtil.isSdCardAvailable()) {
                game_name = "";
            } else if (!FileUtil.isFileExist(filePath, "game_name_file.db")) {
                game_name = "";
            } else {
                game_name = FileUtil.readFile(filePath, "game_name_file.db");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return game_name;
    }

    /**
     * 供外部调用的隐藏loading方法
     */
    public void myDisLoading() {
        // Lets other classes end the indicator started by showLoading in the Facebook and guest
        // paths.
        disLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from closing this screen, so
        // the user must pick a login option.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽后退键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
