/*
 * Decides what the launch screen does: show a privacy consent dialog, take the ad splash path, or
 * move to the main screen after a one-second delay. The stored "first_install_add" flag says
 * whether consent is still needed. Agreeing clears the flag and opens the main screen, while
 * refusing only finishes the activity. onCreate also writes a fresh random token to
 * AppConfig.launchToken and exits early when a launcher start lands on a task that already exists.
 */
package swin.com.iapp.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import swin.com.iapp.AppConfig;
import swin.com.iapp.MainActivity;
import swin.com.iapp.R;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.util.AppStatus;
import swin.com.iapp.util.DeviceUtil;
import swin.com.iapp.util.PrefsUtil;

public class SplashActivity extends AppCompatActivity{
	private Context host;
	private LinearLayout bottomContainer;
	private LinearLayout normalLayout;
	private FrameLayout halfSizeContainer;
	private LinearLayout halfSizeLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host = this;
		// A new UUID is written on every creation, even the early-exit path below, so each launch
		// replaces the previous token.
		AppConfig.launchToken = java.util.UUID.randomUUID().toString();
		// When this is not the task root and a launcher MAIN intent started it, the app is already
		// running underneath, so finishing returns the user to that task instead of stacking a
		// second splash.
		if (!isTaskRoot()) {
			Intent intent = this.getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
					finish();
					return;
				}
			}
		}

		setContentView(R.layout.activity_splash);
		normalLayout = findViewById(R.id.ll_normal);
		ImageView splashBg = findViewById(R.id.splash_bg);
		halfSizeLayout = findViewById(R.id.splash_half_size_layout);
		halfSizeContainer = findViewById(R.id.splash_container_half_size);
		bottomContainer = findViewById(R.id.ll_splash_container_buttom);

		// With no stored prefs the defaults are "tt" and true, so a fresh install always gets the
		// consent dialog first.
		String showSplashType = PrefsUtil.getString(this, "show_splash_type", "tt");
		boolean firstLaunch = PrefsUtil.getBoolean(this, "first_install_add", true);
		// Consent takes priority. The ad path needs both the matching splash type and an
		// initialized AppStatus, and every other case falls through to the delayed hand-off.
		if (firstLaunch) {
			// 个人信息保护指引
			showPrivacyDialog();
		} else if (TextUtils.equals("tencent", showSplashType)&&AppStatus.getInstance().isInitialized()) {
			showTencentAd();
		} else {
			// Posting on the background view waits 1000 ms on the main thread before moving on.
			splashBg.postDelayed(new Runnable() {
				@Override
				public void run() {
					openMainActivity();
				}
			},1000);
		}
	}

	/**
	 * Finishing after starting the main screen removes the splash from the back stack, so Back
	 * from the main screen never returns here.
	 */
	private void openMainActivity() {
		// 进入主页
		startActivity(new Intent(this,MainActivity.class));
		// 结束启动界面
		finish();
	}

	private void showTencentAd() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Styling runs right after the layout is set because setStatusBarStyle looks up
	 * status_bar_view, which only exists once the layout is inflated.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		setStatusBarStyle(true);
	}

	/**
	 * 设置沉浸状态栏样式
	 *
	 * @param def 是否采用默认的效果
	 */
	private void setStatusBarStyle(boolean def) {
		View statusBar;
		statusBar = findViewById(R.id.status_bar_view);
		if (def) {
			ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(false, 0.2f).init();
		} else {
			ImmersionBar.with(this)
					.statusBarView(statusBar)
					.init();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed, so the splash can only be left by navigating on or by refusing
		// consent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 *
	 * 显示个人隐私保护指引
	 */
	private void showPrivacyDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setTitle("个人信息保护指引");

		// The dialog is non-cancelable, so the user must press one of its two buttons to dismiss
		// it.
		final AlertDialog dialog = builder.create();
		View view = View.inflate(host, R.layout.dialog_normal_private, null);
		dialog.setView(view);
		dialog.setCancelable(false);
		TextView tv_fuwu = view.findViewById(R.id.tv_fuwu);
		TextView tv_yinsi = view.findViewById(R.id.tv_yinsi);

		tv_fuwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both links set AppConfig.mode to "test" before opening a page.
				AppConfig.mode = "test";
				String channelId =  DeviceUtil.getChannel(host,DeviceUtil.CHANNEL_KEY);

				//渠道号

				if(TextUtils.equals(channelId,"hw")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/agreement_hw.html");
				}else if(TextUtils.equals(channelId,"oppo")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/agreement_op.html");
				}else if(TextUtils.equals(channelId,"xiaomi")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/agreement_xm.html");
				}else{
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/agreement.html");
				}
			}
		});

		tv_yinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConfig.mode = "test";
				String channelId =  DeviceUtil.getChannel(host,DeviceUtil.CHANNEL_KEY);

				//渠道号

				if(TextUtils.equals(channelId,"hw")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/privatement_hw.html");
				}else if(TextUtils.equals(channelId,"oppo")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/privatement_op.html");
				}else if(TextUtils.equals(channelId,"xiaomi")){
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/privatement_xm.html");
				}else{
					WebViewActivity.start(host,"https://app.demo-site.example/helpme/privatement.html");
				}
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "拒绝并退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Refusing writes no preference, so the dialog appears again on the next launch.
				finish();
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "同意并继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is cleared before navigating, so later launches skip the dialog.
				PrefsUtil.putBoolean(host, "first_install_add", false);
				openMainActivity();
			}
		});
		dialog.show();
	}
}
