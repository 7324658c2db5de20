/*
 * Carries an integer open type from the launching Intent through this activity's life and passes
 * it on to the activities it starts. onCreate reads it from the Intent extra, or from saved state
 * after recreation, and falls back to 3. Both start methods forward it only when it is not 3.
 * Subclasses whose shouldRegister returns true are kept in a static weak-reference map from
 * onCreate until onDestroy.
 */
package com.renvozo.library.util.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * 记录当前Activity的打开类型，并在启动其他Activity时传递该类型
 */
public abstract class TypeOpenFragmentActivity extends BaseFragmentActivity {

	/**
	 * Checked in both onCreate and onDestroy, so it should give the same answer each time for an
	 * added entry to be removed again.
	 */
	public abstract boolean shouldRegister();

	/** 用于记录当前Activity的打开类型 */
	private int openType = 3;
	private static final SparseArray<WeakReference<TypeOpenFragmentActivity>> activeActivities = new SparseArray<WeakReference<TypeOpenFragmentActivity>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			openType = getIntent().getIntExtra(
					"default_open_type",
					3);
		} else {
			openType = savedInstanceState.getInt(
					"default_open_type",
					3);
		}

		if (shouldRegister()) {
			synchronized (activeActivities) {
				activeActivities.append(hashCode(),
						new WeakReference<TypeOpenFragmentActivity>(this));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shouldRegister()) {
			synchronized (activeActivities) {
				activeActivities.remove(hashCode());
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The int is boxed as an Integer, which the getInt call in onCreate reads back under the
		// same key.
		outState.putSerializable("default_open_type", openType);
	}

	@Override
	public void startActivity(Intent intent) {
		// 非默认打开类型时，将当前的打开类型传递给被启动的Activity
		if (openType != 3) {
			intent.putExtra("default_open_type", openType);
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 非默认打开类型时，将当前的打开类型传递给被启动的Activity
		if (openType != 3) {
			intent.putExtra("default_open_type", openType);
		}
		super.startActivityForResult(intent, requestCode);
	}

}
