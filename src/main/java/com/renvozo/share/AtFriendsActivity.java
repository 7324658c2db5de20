/*
 * Screen for choosing a name to @-mention. onCreate connects the search box, the list and the
 * buttons to helper classes and starts CacheLoadRunnable on a background thread. That runnable and
 * FriendsFetchRunnable write this activity's package-visible fields, then post message codes to
 * handler, which swaps list adapters on the main thread. Typing goes through AtTextWatcher, which
 * starts fetches. A picked name is added to atQueue, which onPause saves, and is returned under
 * the intent extra "name".
 */
package com.renvozo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvozo.app.JgqtApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.mt.util.share.managers.AtQueue;
import com.mt.util.share.managers.AtQueueStorage;
import com.mt.util.share.managers.SinaWeiboManager;
import com.nine.pic.R;

import java.util.Timer;
import java.util.TimerTask;

public class AtFriendsActivity extends Activity {
	private final int maxCount = 3;
	private Button cancelButton;
	private Button returnButton;
	EditText searchEdit;
	AtQueueStorage atQueueStorage;
	/**
	 * Recently picked names. CacheLoadRunnable replaces it with the saved queue, and onPause
	 * writes it back to storage.
	 */
	AtQueue atQueue = new AtQueue();
	ListView listView;
	InputMethodManager inputManager;
	/**
	 * Results of the last fetch; null until a fetch has reported back.
	 */
	String[] friends;
	/**
	 * Rows shown while the search box is blank. CacheLoadRunnable swaps them for the cached recent
	 * names.
	 */
	String[] defaultItems = new String[] { "" };
	/**
	 * One-row array whose slot 0 holds "@" plus the current keyword.
	 */
	String[] keywordItems;
	ArrayAdapter<String> adapter;
	String keyword;
	/**
	 * Keyword that the current or most recent fetch started with.
	 */
	String lastKeyword;

	SinaWeiboManager friendsFetcher;

	private String userId;
	/**
	 * Set while FriendsFetchRunnable is running, so a second fetch thread exits at once.
	 */
	boolean loading = false;

	/**
	 * The Timer runs the task at once on its own thread. Cancelling it inside the task lets that
	 * thread end after the single toggle.
	 */
	final void showKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_at_friends);
		searchEdit = (EditText) findViewById(R.id.edt_share_atfriends_search);
		cancelButton = (Button) findViewById(R.id.btn_share_atfriends_cancel);
		listView = (ListView) findViewById(R.id.lvw_share_atfriends_list);
		returnButton = (Button) findViewById(R.id.btn_share_at_return);

		userId = SinaUserInfoFetcher.getUserId(JgqtApplication.getApplication());
		atQueueStorage = new AtQueueStorage(AtFriendsActivity.this, userId);
		
		keywordItems = new String[] { "" };
		adapter = new ArrayAdapter<String>(AtFriendsActivity.this, R.layout.share_at_listview, keywordItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AtItemClickListener(this));

		searchEdit.addTextChangedListener(new AtTextWatcher(this));
		cancelButton.setOnClickListener(new ClearTextClickListener(this));
		returnButton.setOnClickListener(new FinishClickListener(this));

		// onResume also starts a load, so on a first start two loads can run.
		new Thread(new CacheLoadRunnable(this)).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves with RESULT_CANCELED and an empty intent, so no name is returned.
			Intent data = new Intent();
			AtFriendsActivity.this.setResult(Activity.RESULT_CANCELED, data);
			this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetch results are ready. The == test compares references, so it passes only while
			// keyword is still the same string object the fetch began with. Each text change
			// stores a new string, so results for an old keyword are dropped.
			case 1:
				Debug.log(SinaWeiboManager.platformName, "handle atTest = " + lastKeyword + " keyTest = " + keyword);
				if (lastKeyword == keyword) {
					// Null friends falls back to the single keyword row. A non-empty list shows
					// the keyword row followed by the names. An empty list shows the keyword row
					// and a toast.
					if (friends == null) {
						adapter = new ArrayAdapter<String>(AtFriendsActivity.this, R.layout.share_at_listview, keywordItems);
						listView.setAdapter(adapter);
					} else if (friends.length > 0) {
						listView.setAdapter(new AtFriendsAdapter(AtFriendsActivity.this, AtFriendsActivity.this));
					} else {
						adapter = new ArrayAdapter<String>(AtFriendsActivity.this, R.layout.share_at_listview, keywordItems);
						listView.setAdapter(adapter);
						ToastHelper.showText(getString(R.string.share_nosuchFollowing));
					}
				}
				break;
			// Sent when the keyword changed during a fetch. A new fetch thread is started for the
			// new keyword.
			case 2:
				new Thread(new FriendsFetchRunnable(AtFriendsActivity.this)).start();
				break;
			// Installs an adapter that a background runnable built. Touching the list off the main
			// thread is not allowed, so that part is done here.
			case 3:
				listView.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		// Saves recent picks whenever the screen leaves the foreground.
		atQueueStorage.save(atQueue);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new CacheLoadRunnable(this)).start();
	}

}
