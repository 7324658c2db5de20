/*
 * Shows the nine pieces cut from a framed picture and lets the user save them to the camera folder
 * or share them. The pieces come from native cutting run in the background, from stored paths, or
 * from saved instance state. In every case they end up in a 12-entry picturePaths list: start tip,
 * nine grid pieces, stop tip, full picture. A persisted save-to-SD setting decides three things:
 * where that list comes from, whether saving copies files, and whether leaving deletes them.
 * Background work reports to the handler with codes 1 (build grid and preview) and 2 (show saved
 * state), and button clicks share the actionLocked guard.
 */
package com.renvozo.gridpuzzle;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvozo.dialog.AdClickListener;
import com.renvozo.dialog.AdDialog;
import com.renvozo.dialog.AppLauncher;
import com.renvozo.gridpuzzle.util.GridPuzzleSettings;
import com.renvozo.gridpuzzle.widget.BackKeyProgressDialog;
import com.renvozo.gridpuzzle.widget.ProgressTask;
import com.renvozo.gridpuzzle.widget.RecyclingImageView;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.AppUtils;
import com.renvozo.library.util.device.DeviceInfo;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.share.ShareHelper;
import com.renvozo.share.SinaShareActivity;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.image.JNI;
import com.mt.util.download.DownloadUtils;
import com.nine.pic.R;
import com.tencent.mm.sdk.f.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GridPuzzleShareFragment extends Fragment implements View.OnClickListener, AdClickListener {

	/**
	 * The file path list of all picture in the activity.
	 */
	ArrayList<String> picturePaths = null;
	/**
	 * The dialog used to show progress.
	 */
	BackKeyProgressDialog progressDialog;

	final static String TAG = GridPuzzleShareFragment.class.getSimpleName();
	public static String CLASS_NAME = GridPuzzleShareFragment.class.getName();

	protected final int messageCode = 0X112;

	RecyclingImageView previewImage;
	GridView shareGridView = null;

	LayoutInflater inflater;
	/**
	 * adapter for image grid view.
	 */
	GridShareAdapter adapter;

	private ShareHelper shareManager;

	/**
	 * height of grid view's item.
	 */
	int gridItemHeight = 0;
	/**
	 * Set by the two layout listeners on their first run, so sizing is applied once even though
	 * later layout passes call them again.
	 */
	boolean gridLaidOut = false, previewLaidOut = false;

	/**
	 * Guard against running two actions at once; onClick holds it only while dispatching, and it
	 * is cleared by the tasks, failure paths, handler codes 274 and 276, and onResume.
	 */
	boolean actionLocked = false;

	/**
	 * Created in onActivityCreated; shareToWeixin reads it before launching Weixin.
	 */
	private a weixinApi;
	String appId = "";

	public static GridPuzzleShareFragment newInstance(Bundle bundle) {
		GridPuzzleShareFragment f = new GridPuzzleShareFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Runs through handler message 2; onAdClick later reads btn_save's visibility to tell whether
	 * the pieces are already saved.
	 */
	final void showSavedState() {
		getView().findViewById(R.id.btn_save).setVisibility(View.GONE);
		getView().findViewById(R.id.btn_save_2).setVisibility(View.VISIBLE);
	}

	/**
	 * Runs through handler message 1 once picturePaths is set; if the grid has not been measured
	 * yet, gridItemHeight is 0 and the layout listener applies the height later.
	 */
	final void initGridView() {
		Debug.logDebug(TAG, "initView mGridItemHeight = " + gridItemHeight);
		adapter = new GridShareAdapter(this);
		if (gridItemHeight != 0) {
			adapter.setItemHeight(gridItemHeight);
		}
		shareGridView.setAdapter(adapter);
		// Index 11 is the full picture, so the preview needs all 12 entries.
		if (picturePaths != null && 11 < picturePaths.size()) {
			Bitmap bitmap = BitmapUtils.decodeSampledFile(
					picturePaths.get(11), 400, 400, Bitmap.Config.ARGB_8888);
			previewImage.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}

	private void loadPictures() {
		// Already saved: paths come from settings and no cutting is needed; message 2 is sent
		// first so the button shows the saved state before the grid is built.
		if (GridPuzzleSettings.isSavePictureToSd(getActivity())) {
			handler.sendEmptyMessage(2);
			picturePaths = GridPuzzleSettings.getSavedPicturePaths(getActivity());
			handler.sendEmptyMessage(1);
		} else {
			// Cutting and file work run in the background; the grid is built only after message 1
			// reaches the handler.
			new ProgressTask(getActivity(), false) {

				public void doInBackground() {

					String timestamp = getFormattedTime();
					// The prefix is the temp dir plus the timestamp digits.
					timestamp = timestamp.replaceAll("_", "");

					String tempDir = getTempDir();
					File dirFile = new File(tempDir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}

					StringBuilder tempPathPrefixBuilder = new StringBuilder();
					// prefix of the temp pictures: the temp dir and the
					// timestamp without the character '_'
					tempPathPrefixBuilder.append(tempDir).append(timestamp);

					// With prefix P the files are P15.jpg (start tip), P16 to P24 (pieces), P25
					// (stop tip) and P26 (full picture).
					String startCopyPath = tempPathPrefixBuilder.toString() + "15.jpg";
					copyAssetToFile("puzzle/grid/puzzle_grid_share_tip_start.jpg", startCopyPath);

					// split the frame picture into the grid pictures
					String framePath = getArguments().getString("KEY_GRID_PUZZLE_FRAME_PATH");
					// Precondition: the arguments must hold both the frame path and the effect
					// rect, or this task fails.
					RectF effectRect = getArguments().getParcelable("KEY_GRID_PUZZLE_EFFECT_RECT");
					float[] rect = {effectRect.left, effectRect.top, effectRect.right, effectRect.bottom};
					// The loop below expects the pieces to be written as P_1.jpg to P_9.jpg.
					JNI.getCut9Control(getActivity()).cutPicture(framePath,
							tempPathPrefixBuilder.toString(),
							rect,
							1);

					String stopCopyPath = tempPathPrefixBuilder.toString() + "25.jpg";
					copyAssetToFile("puzzle/grid/puzzle_grid_share_tip_stop.jpg", stopCopyPath);

					// The full picture is written as P.jpg, then renamed to P26.jpg.
					JNI.getCut9Control(getActivity()).createFullPicture(tempPathPrefixBuilder.toString());

					String fullPicturePath = tempPathPrefixBuilder.toString() + "26.jpg";

					File temp = new File(tempPathPrefixBuilder.toString() + ".jpg");
					temp.renameTo(new File(fullPicturePath));

					// start tip picture, then the nine grid pictures
					picturePaths = new ArrayList<String>();
					picturePaths.add(startCopyPath);
					// Example: i = 1 renames P_1.jpg to P16.jpg, and i = 9 renames P_9.jpg to
					// P24.jpg.
					for (int i = 1; i <= 9; i++) {
						String oldPath = tempPathPrefixBuilder.toString() + "_" + i + ".jpg";
						String newPath = tempPathPrefixBuilder.toString() + (i + 15)
								+ ".jpg";
						temp = new File(oldPath);
						temp.renameTo(new File(newPath));
						picturePaths.add(newPath);
					}

					// stop tip picture and the full picture
					picturePaths.add(stopCopyPath);
					picturePaths.add(fullPicturePath);

					// Each file gets a distinct modification time one millisecond apart, so
					// sorting by time gives back the list order.
					for (int i = 0; i < picturePaths.size(); i++) {
						new File(picturePaths.get(i)).setLastModified(System.currentTimeMillis() + i);
					}

					handler.sendEmptyMessage(1);
				}

				@Override
				public void onFinished() {

				}
			}.execute();
		}
	}

	final String getFormattedTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return format.format(new Date());
	}

	@Override
	public void onAdClick() {
		// An unsaved result is offered for saving before the other app opens; otherwise it opens
		// at once.
		if (getView().findViewById(R.id.btn_save).getVisibility() == View.VISIBLE) {
			DownloadUtils.showSimpleDialog(getActivity(), "提示", "当前九格切图尚未保存，是否保存至相册？",
					"保存", (new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface di, int arg1) {
					new ProgressTask(getActivity(), true,
							getString(R.string.grid_puzzle_saving_picture_2_storage)) {

						@Override
						public void doInBackground() {
							// Saving runs inside the progress task's background work.
							copyPicturesToCamera();

							actionLocked = false;
						}

						@Override
						public void onFinished() {
							// Waits 500 ms after saving, then opens the app and closes the dialog.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									AppLauncher.openApp(getActivity());
									di.dismiss();
								}
							}, 500);
						}
					}.execute();
				}
			}), "取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface di, int arg1) {
					di.dismiss();
					AppLauncher.openApp(getActivity());
				}
			});
		} else {
			AppLauncher.openApp(getActivity());
		}
	}

	private void showShareDialog() {
		AdDialog dialog = new AdDialog(getActivity());
		dialog.setListener(this);
		dialog.show();
	}

	private void shareToWeixin() {
		// Both failure paths release the lock, because no task will do it.
		if (checkPackageInstalled(getActivity(), "com.tencent.mm") != 1) {
			ToastHelper.showToast(getActivity(), getString(R.string.share_uninstalled_weixin));
			actionLocked = false;
			return;
		}

		if (!isWeixinApiSupported(weixinApi)) {
			ToastHelper.showToast(getActivity(), getString(R.string.share_uninstalled_weixin));
			actionLocked = false;
			return;
		}

		String msg = getString(R.string.grid_puzzle_saving_picture_2_storage);
		// When the pieces are already saved there is no copying, so a processing message is shown
		// instead of the saving one.
		if (GridPuzzleSettings.isSavePictureToSd(getActivity().getApplicationContext())) {
			msg = getString(R.string.grid_puzzle_processing);
		}
		new ProgressTask(getActivity(), true, msg) {
			public void doInBackground() {
				copyPicturesToCamera();
				// Weixin is launched on the UI thread, and only after copying has finished.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendWeixinShare(true);
					}
				});
			}

			@Override
			public void onFinished() {

			}
		}.execute();
	}

	/**
	 * Copies the pieces and releases the lock; the button swap comes from the message 2 that
	 * copyPicturesToCamera sends.
	 */
	private void saveAndShare() {
		new ProgressTask(getActivity(), true, getString(R.string.grid_puzzle_saving_picture_2_storage)) {

			@Override
			public void doInBackground() {
				copyPicturesToCamera();
				actionLocked = false;
			}

			@Override
			public void onFinished() {
			}
		}.execute();
	}

	/**
	 * Called from background tasks, so the button change goes through handler message 2, not a
	 * direct view call.
	 */
	final void copyPicturesToCamera() {
		// need't copy picture
		if (GridPuzzleSettings.isSavePictureToSd(getActivity())) {
			handler.sendEmptyMessage(2);
			return;
		}

		// The flag is set before the loop, so later loads read the path list stored below.
		GridPuzzleSettings.setSavePictureToSd(getActivity(), true);
		int length = picturePaths.size();

		String cameraDir = getCameraDir() + File.separator;
		for (int i = 0; i < length; i++) {
			String src = picturePaths.get(i);
			// Keeps the file name, e.g. P16.jpg goes to DCIM/Camera/P16.jpg.
			String destPath = cameraDir + new File(src).getName();

			try {
				FileUtils.copyFile(src, destPath);
			} catch (IOException e) {
				e.printStackTrace();
				// the picture stays where it is, under its own path
				continue;
			}
			// The temp file is deleted and the path replaced only after a successful copy.
			new File(src).delete();
			picturePaths.set(i, destPath);

			insertImageToMediaStore(destPath, getActivity());
			scanMediaFile(destPath, getActivity());
		}

		GridPuzzleSettings.savePicturePaths(getActivity(), picturePaths);

		handler.sendEmptyMessage(2);
	}

	private void deletePictureFiles() {
		// Only unsaved temp pictures are deleted; pictures copied to the camera folder stay.
		if (!GridPuzzleSettings.isSavePictureToSd(getActivity())) {
			for (String path : picturePaths) {
				new File(path).delete();
			}
		}
	}

	private void handleHomeClick() {
		if (GridPuzzleSettings.isSavePictureToSd(getActivity())) {
			finishEditing();
		} else {
			showBackConfirm();
		}
	}

	/**
	 * deletePictureFiles must run while the flag is still set; clearing it first would delete the
	 * saved copies.
	 */
	final void finishEditing() {
		deletePictureFiles();
		JNI.getCut9Control(getActivity()).release();
		getActivity().setResult(100);
		getActivity().finish();
		GridPuzzleSettings.setSavePictureToSd(getActivity(), false);
	}

	private void showBackConfirm() {
		DownloadUtils.showSimpleDialog(getActivity(), null, getString(R.string.puzzle_grid_edit_back_title),
				getString(R.string.alert_dialog_ok),
				(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int arg1) {
						finishEditing();
					}
				}),
				getString(R.string.alert_dialog_cancel), null);
	}

	/**
	 * Sends the full picture (index 11) as the main image and the nine pieces (indices 1 to 9) as
	 * a list; the lock stays set until onResume.
	 */
	final void shareToSina() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SinaShareActivity.class);
		intent.putExtra("sharePicPath", picturePaths.get(11));
		intent.putExtra("EXTRA_SHARE_PIC_TYPE", 2);
		intent.putExtra("shareText", getString(R.string.grid_puzzle_share_text));
		intent.putExtra("fromExter", true);

		ArrayList<String> extraPaths = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			extraPaths.add(picturePaths.get(i + 1));
		}
		intent.putExtra("EXTRA_SHARE_PICS_PATH_LIST", extraPaths);

		startActivity(intent);
	}

	private String getCameraDir() {
		String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		return sdCardDir + "/DCIM/Camera";
	}

	/**
	 * Takes the name after the last '/', e.g. ".../Camera/P16.jpg" gives "P16.jpg", and returns
	 * the Uri of the inserted row.
	 */
	public static Uri insertImageToMediaStore(String filePath, Context context) {
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.ImageColumns.TITLE, fileName);
		cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
		cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		cv.put(MediaStore.Images.ImageColumns.DATA, filePath);
		cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		Uri uri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		return uri;
	}

	/**
	 * IOException is printed and swallowed, so the target may be left empty or partly written.
	 */
	private void copyAssetToFile(final String from, final String to) {

		try {
			File file = new File(to);
			if (!file.exists()) {
				file.createNewFile();
			}

			InputStream stream = getActivity().getAssets().open(from);
			FileOutputStream out = new FileOutputStream(to);
			StreamUtils.copyStream(stream, out);
			stream.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the value from a() is at least the fixed threshold.
	 */
	public static boolean isWeixinApiSupported(a weixinApi) {
		return weixinApi.a() >= 553779201;
	}

	final String getTempDir() {
		// Ends in '/' so the timestamp can be appended directly to make the file prefix.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.jgqt/";
	}

	public static void scanMediaFile(String filePath, Context context) {
		try {
			Uri contentUrl = Uri.parse("file://" + filePath);
			Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUrl);
			context.sendBroadcast(intentScan);
		} catch (Exception e) {
			Debug.logThrowable(e);
		}
	}

	/**
	 * Returns 1 if the package is found, 0 if lookup throws NameNotFoundException.
	 */
	public static int checkPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo == null ? 0 : 1;
	}

	/**
	 * Result 2, unlike finishEditing's 100; the save-to-SD flag is left unchanged.
	 */
	public void cancelEditing() {
		deletePictureFiles();
		getActivity().setResult(2);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					initGridView();
					break;
				case 2:
					showSavedState();
					break;
				// network error
				case 262:
					NetworkUtils.showNetworkErrorDialog(getActivity(), msg.arg1);
					// After the error dialog, the progress dialog is dismissed and the lock is
					// released again 800 ms later.
					sendEmptyMessage(274);
					sendEmptyMessageDelayed(276, 800);
					break;
				// dismiss the progress dialog
				case 274:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					actionLocked = false;
					break;
				// unlock the actions
				case 276:
					actionLocked = false;
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_grid_puzzle_share, container, false);

		shareGridView = (GridView) view.findViewById(R.id.gv_share_img_list1);
		shareGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (gridLaidOut) {
					return;
				}
				Debug.logDebug(TAG, "mImageGridViewTop onGlobalLayout");

				gridLaidOut = true;
				// Example: a 1080 px wide grid at density 3 gives (1080 − 48) / 5 = 206 px per
				// item.
				gridItemHeight = (int) ((shareGridView.getWidth() - 16 * DeviceInfo.getDensity(getActivity())) / 5.0f);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareGridView.getLayoutParams();
				// Two item heights plus a 4 dp gap, e.g. 206 * 2 + 12 = 424 px.
				lp.height = (int) (gridItemHeight * 2 + 4 * DeviceInfo.getDensity(getActivity()));
				shareGridView.setLayoutParams(lp);

				// If the adapter already exists, it takes the new height; otherwise initGridView
				// applies it.
				if (gridItemHeight != 0 && adapter != null) {
					adapter.setItemHeight(gridItemHeight);
				}
			}

		});

		view.findViewById(R.id.to_mtxx).setOnClickListener(this);
		view.findViewById(R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.btn_home).setOnClickListener(this);
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		view.findViewById(R.id.btn_share_2_sina).setOnClickListener(sinaClickListener);
		view.findViewById(R.id.btn_share_2_weixin).setOnClickListener(this);

		previewImage = (RecyclingImageView) view.findViewById(R.id.imgv_show);
		previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (!previewLaidOut) {
					previewLaidOut = true;

					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
					// Makes the preview a square four fifths of the measured width, e.g. 1000 px
					// gives 800 by 800.
					param.width = (int) (previewImage.getWidth() / 5.0f * 4);
					param.height = param.width;
					Debug.logDebug(TAG, "param.width = " + param.width);
					previewImage.setLayoutParams(param);
				}
			}
		});

		return view;
	}

	/**
	 * Only launches Weixin; if the launch throws or runs out of memory, the lock is released
	 * because onResume may not follow.
	 */
	public void sendWeixinShare(boolean isFriendCircle) {

		try {
			// launch Weixin
			startActivity(AppUtils.getLaunchIntent(getActivity(), "com.tencent.mm"));
		} catch (Exception e) {
			Debug.logThrowable(e);
			actionLocked = false;
		} catch (OutOfMemoryError e) {
			actionLocked = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater(savedInstanceState);
		shareManager = new ShareHelper(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment reuses the saved paths instead of cutting again.
		if (savedInstanceState != null) {
			picturePaths = savedInstanceState.getStringArrayList("KEY_PICTURE_PATH");
			handler.sendEmptyMessage(1);
		} else {
			loadPictures();
		}
		// Weixin API setup runs on every creation, restored or not.
		appId = "WEIXIN_APP_ID";
		weixinApi = com.tencent.mm.sdk.f.c.a(getActivity(), appId, false);
		weixinApi.a(appId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picturePaths != null) {
			outState.putStringArrayList("KEY_PICTURE_PATH", picturePaths);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning from Sina or Weixin re-enables the buttons.
		actionLocked = false;
	}

	View.OnClickListener sinaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (actionLocked) {
				return;
			}

			int networkStatus = NetworkUtils.getNetworkStatus(getActivity());
			// Any network status other than 1 shows the error dialog and leaves the lock unset.
			if (networkStatus != 1) {
				NetworkUtils.showNetworkErrorDialog(getActivity(), networkStatus);
				return;
			}

			// lock action of share button.
			actionLocked = true;
			if (v.getId() == R.id.btn_share_2_sina) {
				shareToSina();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (actionLocked) {
			return;
		}
		// The lock is held only during the dispatch below; the final line clears it whatever the
		// branch started.
		actionLocked = true;

		switch (v.getId()) {
			case R.id.btn_save:
				saveAndShare();
				break;
			case R.id.to_mtxx:
				showShareDialog();
				break;
			case R.id.btn_share_2_weixin:
				shareToWeixin();
				break;
			case R.id.btn_back:
				cancelEditing();
				break;
			case R.id.btn_home:
				handleHomeClick();
				break;
			default:
				break;
		}

		actionLocked = false;
	}

}
