/*
 * Shows the settings screen with a back button, a Sina Weibo account button and an entry that
 * opens CheckUpdateActivity. The account button toggles. When logged out, it either starts a Weibo
 * login, whose completion broadcast is caught by a LoginStateReceiver, or hands off to
 * LoginTypeHelper for other login types. When logged in, it logs out and clears the saved name.
 * The saved "name" preference sets the button's first state, and loginState is kept across
 * recreation through the instance-state bundle.
 */
package com.renvozo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.account.BaseAuthListener;
import com.renvozo.account.WeiboAuthListener;
import com.renvozo.app.JgqtApplication;
import com.renvozo.prefs.PreferenceUtils;
import com.renvozo.gridpuzzle.share.UserPrefs;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.login.LoginTypeHelper;
import com.renvozo.share.SinaShareActivity;
import com.mt.util.share.managers.SinaWeiboManager;
import com.nine.pic.R;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * 广播更新账户界面
     */
    public static String LOGIN_COMPLETE_ACTION = BaseAuthListener.JUST_LOGIN_ACTION;

    /**
     * True only while onClick is running; a call that arrives meanwhile returns without acting.
     */
    private boolean clicking = false;
    private Button loginButton;
    private TextView accountNameView;
    private TextView sinaTextView;
    private UserPrefs userPrefs;
    private SinaWeiboManager shareManager;
    /**
     * Set to 1 when this screen starts a Weibo login itself; LoginStateReceiver saves the fetched
     * name only in that state.
     */
    int loginState = 0;

    private void openCheckUpdate() {
        Intent intent = new Intent();
        intent.setClass(this, CheckUpdateActivity.class);
        startActivity(intent);
    }

    /**
     * Branches on shareManager.isLoggedIn(), which is created lazily on the first click.
     */
    private void onSinaLoginClick() {
        if (shareManager == null) {
            shareManager = new SinaWeiboManager(this);
        }
        if (!shareManager.isLoggedIn()) {
            int accountLoginType = LoginTypeHelper.getLoginType(getApplicationContext());
            // For any login type other than 1, control passes to LoginTypeHelper.share2Sina, and
            // no receiver is registered here for its outcome.
            if (accountLoginType != 1) {
                LoginTypeHelper.share2Sina(SettingActivity.this, accountLoginType);
            } else {
                WeiboAuthListener authListener = new WeiboAuthListener(SettingActivity.this,
                        BaseAuthListener.AuthType.JUST_LOGIN);
                shareManager.login(authListener);
                loginState = 1;
                // The auth listener broadcasts BaseAuthListener.JUST_LOGIN_ACTION, which holds the
                // same string as LOGIN_COMPLETE_ACTION, so this receiver fires.
                registerLoginReceiver();
            }

        } else {
            // Logging out also clears the saved share text.
            SinaShareActivity.savedText = "";

            if (shareManager == null) {
                shareManager = new SinaWeiboManager(this);
            }
            shareManager.logout();
            PreferenceUtils.putDefaultString(SettingActivity.this, "name", "");
            // The views are set from the name SinaUserInfoFetcher now returns, not from the
            // preference cleared above.
            refreshLoginState();
        }

    }

    /**
     * A null or empty name shows the login text with the blue background. Any other name shows
     * logout with the name and stores it under "name". An exception is logged and stops the update
     * where it was thrown.
     */
    private void refreshLoginState() {
        try {
            String name = SinaUserInfoFetcher.getUserName(JgqtApplication.getApplication());
            if (name == null || name.equals("")) {
                accountNameView.setText("");
                loginButton.setText(R.string.login);
                loginButton.setBackgroundResource(R.drawable.btn_account_blue_selector);
            } else {
                accountNameView.setText(name);
                loginButton.setText(R.string.logout);
                loginButton.setBackgroundResource(R.drawable.btn_account_register_selector);
                PreferenceUtils.putDefaultString(SettingActivity.this, "name", name);
            }
        } catch (Exception e) {
            Debug.logException(e);
        }
    }

    /**
     * Created with the activity itself, so the receiver can read loginState and call back
     * onLoginStateChanged.
     */
    private BroadcastReceiver loginReceiver = new LoginStateReceiver(this);

    /**
     * Called when a Weibo login starts and from onCreate when the restored loginState is 1.
     */
    public void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOGIN_COMPLETE_ACTION);
        registerReceiver(loginReceiver, intentFilter);
    }

    public void onLoginStateChanged() {
        refreshLoginState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to PlatformManager without calling super.
        PlatformManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        if (clicking)
            return;
        clicking = true;

        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_accountlogin_sina:
                onSinaLoginClick();
                break;
            case R.id.about_rl:
                openCheckUpdate();
                break;
            default:
                break;
        }
        clicking = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);

        if (userPrefs == null)
            userPrefs = new UserPrefs(this);
        // Restores the flag and registers the receiver again, so a login started before
        // recreation still saves the user name when the broadcast arrives.
        if (savedInstanceState != null)
            loginState = savedInstanceState.getInt("loginState");
        if (loginState == 1)
            registerLoginReceiver();

        findViewById(R.id.btn_save).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvw_pintu_top_title)).setText(getString(R.string.btn_set));
        findViewById(R.id.tvw_pintu_top_title).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_accountlogin_sina).setOnClickListener(this);
        findViewById(R.id.about_rl).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_accountlogin_sina);
        accountNameView = (TextView) findViewById(R.id.tvw_account_sina);

        // The stored name, not a fresh fetch, sets the first button state; a missing or empty name
        // leaves the layout's defaults.
        if (PreferenceUtils.getDefaultString(SettingActivity.this, "name") != null
                && !PreferenceUtils.getDefaultString(SettingActivity.this, "name").equals("")) {
            loginButton.setText(R.string.logout);
            loginButton.setBackgroundResource(R.drawable.btn_account_register_selector);
            accountNameView.setText(PreferenceUtils.getDefaultString(SettingActivity.this, "name"));
        }
        sinaTextView = (TextView) findViewById(R.id.sina_text);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered only after a login starts, so unregistering can throw when it
        // never was; the exception is printed and ignored.
        if (loginReceiver != null) {
            try {
                unregisterReceiver(loginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("loginState", loginState);
    }
}
