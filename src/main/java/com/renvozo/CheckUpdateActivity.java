/*
 * Shows an about screen with the app's version name followed by a label from one of two string
 * resources, picked by whether AppConfig finds a debug config. The back control finishes the
 * activity, and two text items each open WebViewActivity with a "title" and a "url" extra.
 */
package com.renvozo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvozo.mtxx.config.AppConfig;
import com.nine.pic.R;

public class CheckUpdateActivity extends Activity implements View.OnClickListener
{
    @Override
    public void onClick(final View view) {
        // Ids not listed fall to the empty default case.
        switch (view.getId()) {
            case R.id.updateReturn: {
                this.finish();
                break;
            }
            default: {
                break;
            }
            case R.id.user_permission: {
                // The title and the address both come from string resources, so changing the page
                // needs no code change.
                final Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", this.getString(R.string.user_permission));
                intent.putExtra("url", this.getString(R.string.url_user_permission));
                this.startActivity(intent);
                break;
            }
            case R.id.tv_setting_copyright: {
                // Unlike the permission page, this one passes a fixed address rather than a string
                // resource.
                final Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", this.getString(R.string.open_source_component_licensing));
                intent2.putExtra("url", "http://api.photoapp.example/public/libraries_we_use.html");
                this.startActivity(intent2);
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.layout_about);
        this.findViewById(R.id.user_permission).setOnClickListener(this);
        this.findViewById(R.id.updateReturn).setOnClickListener(this);
        this.findViewById(R.id.tv_setting_copyright).setOnClickListener(this);
        final TextView textView = (TextView)this.findViewById(R.id.versionId);
        String buildLabel;
        if (AppConfig.isDebugConfigFound()) {
            buildLabel = this.getResources().getString(R.string.ceshiban);
        }
        else {
            buildLabel = this.getResources().getString(R.string.zhengshiban);
        }
        textView.setText(AppConfig.getInstance().getVersionName() + " " + buildLabel);
    }
}
