/*
 * Base activity for the SDK screens. onCreate registers the activity with the platform, sets the
 * layout named by @ContentViewInject when present, fills @ViewInject and @ActionInject fields by
 * reflection, measures the screen, then calls init and after it setVertical or setLandScape. Each
 * injected action gets this activity as an Observer, and update hands its Form to requestSuccess
 * or requestFail on the UI thread. Layouts, views and strings are looked up by resource name in
 * the app's package.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoScreenUtil;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

/**
 * SDK界面基类：注入布局、控件及action，按屏幕方向布局，接收action的结果
 */
public abstract class VelritoBaseView extends Activity implements Observer {

	protected int screenWidth;
	protected int screenHeight;
	public VelritoScreenUtil su;
	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VelritoBasePlatform.getInstance().addActivity(this);
		ContentViewInject content = getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			setContentView(getVelritoResId(content.name(), content.defType()));
		}
		try {
			inject();
		} catch (Exception e) {
			// Any injection problem, such as a missing onClick method or an action without a
			// public Context constructor, aborts onCreate with a RuntimeException.
			throw new RuntimeException(e);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		su = new VelritoScreenUtil(screenWidth, screenHeight);
		// init runs before the orientation hook, so setVertical and setLandScape may rely on what
		// init prepared; a square screen counts as landscape.
		init();
		if (screenHeight > screenWidth) {
			setVertical();
		} else {
			setLandScape();
		}
	}

	/**
	 * 注入@ViewInject控件和@ActionInject action
	 */
	private void inject() throws Exception {
		// Walks from the concrete class up to but not including VelritoBaseView, so fields
		// declared in intermediate subclasses are injected too, but fields declared in this class
		// are not scanned.
		for (Class<?> c = getClass(); c != VelritoBaseView.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				field.setAccessible(true);
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					View view = findViewById(getVelritoResId(viewInject.name(), viewInject.defType()));
					field.set(this, view);
					if (!"".equals(viewInject.onClick())) {
						// The handler is resolved once here and must take a single View parameter;
						// it may be declared in any class up the hierarchy, private ones included.
						final Method method = findMethod(viewInject.onClick());
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(VelritoBaseView.this, v);
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						});
					}
				} else if (field.getAnnotation(ActionInject.class) != null) {
					// getConstructor finds only public constructors, so each action class needs a
					// public constructor taking a Context; it receives this activity.
					VelritoBaseAction action = (VelritoBaseAction) field.getType()
							.getConstructor(android.content.Context.class).newInstance(this);
					action.addObserver(this);
					field.set(this, action);
				}
			}
		}
	}

	private Method findMethod(String name) throws NoSuchMethodException {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, View.class);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// 继续在父类中查找
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Override
	public void update(Observable observable, Object data) {
		final Form form = (Form) data;
		// Posting to the UI thread lets requestSuccess and requestFail update views no matter
		// which thread called update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (form.isSuccess()) {
					requestSuccess(form);
				} else {
					requestFail(form);
				}
			}
		});
	}

	public abstract void requestSuccess(Form form);

	public abstract void requestFail(Form form);

	public void init() {
	}

	public void setVertical() {
	}

	public void setLandScape() {
	}

	public void onClick(View v) {
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is built once and reused; it is skipped while the activity is finishing or
	 * already showing it, so repeated calls show it only once.
	 */
	public void showLoading() {
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setMessage("loading...");
			loading.setCancelable(false);
		}
		if (!isFinishing() && !loading.isShowing()) {
			loading.show();
		}
	}

	public void disLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * 没有网络时的提示框
	 */
	public void showAlertDialog() {
		new AlertDialog.Builder(this).setMessage(getResString("velrito_no_network"))
				.setPositiveButton(getResString("velrito_retry"), null).show();
	}

	public String getResString(String name) {
		return getString(getVelritoResId(name, "string"));
	}

	/**
	 * Returns 0 when no resource with that name and type exists in the app package.
	 */
	public int getVelritoResId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	public int getVelritoResIdForDrawable(String name) {
		return getVelritoResId(name, "drawable");
	}
}
