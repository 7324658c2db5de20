/*
 * Listens for the login-complete broadcast on behalf of a SettingActivity. When the action matches
 * and the activity has loginState 1, it fetches the Sina user name and stores it under the "name"
 * preference. It then asks the activity to refresh its account views.
 */
package com.renvozo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.app.JgqtApplication;
import com.renvozo.prefs.PreferenceUtils;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;

class LoginStateReceiver extends BroadcastReceiver {
    final SettingActivity activity;
    LoginStateReceiver(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared without regard to case.
        if(intent.getAction().equalsIgnoreCase(SettingActivity.LOGIN_COMPLETE_ACTION)) {
            // The name is saved only for a login started from the activity's own button, but
            // onLoginStateChanged runs either way.
            if (activity.loginState == 1) {
                String name = SinaUserInfoFetcher.getUserName(JgqtApplication.getApplication());
                PreferenceUtils.putDefaultString(JgqtApplication.getApplication(), "name", name);
            }
            activity.onLoginStateChanged();
        }
    }
}
