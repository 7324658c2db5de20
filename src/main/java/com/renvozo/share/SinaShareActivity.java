/*
 * Runs a share screen where the user writes a short post with an image thumbnail, emoji,
 * @-mentions and location, then sends it through SinaWeiboManager. onCreate binds views and
 * listeners, then calls initShare at once when the account is authorized, or starts login, whose
 * callback later posts reinit to run initShare. Callbacks and timers post message codes to
 * mainHandler, which was created on the main thread and updates dialogs, toasts and the face grid
 * there. Draft text lives in the static savedText and savedSelection fields and in the "share"
 * preferences under "sinatext"; restoreDefaultText decides which source fills the editor. The
 * paused flag picks between result dialogs and plain toasts.
 */
package com.renvozo.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.account.BaseAuthListener;
import com.renvozo.account.ExtendedListener;
import com.renvozo.account.Listener;
import com.renvozo.account.WeiboAuthListener;
import com.renvozo.ad.AdController;
import com.renvozo.ad.AdEvents;
import com.renvozo.app.JgqtApplication;
import com.renvozo.prefs.PreferenceUtils;
import com.renvozo.gridpuzzle.MTFragmentActivity;
import com.renvozo.libmtsns.SinaWeibo.user.SinaUserInfoFetcher;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.network.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastHelper;
import com.renvozo.mtxx.config.AppConfig;
import com.mt.mtxx.b.login.LoginHandler;
import com.mt.mtxx.image.BitmapUtils;
import com.mt.mtxx.storage.GlobalConfig;
import com.mt.util.download.LocationTracker;
import com.mt.util.share.managers.EmojiAdapter;
import com.mt.util.share.managers.ShareCallback;
import com.mt.util.share.managers.SinaWeiboManager;
import com.nine.pic.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SinaShareActivity extends MTFragmentActivity {

	private Button backButton;

	private ImageView thumbnailView;
	private Bitmap thumbnailBitmap;
	/**
	 * Read from the intent extra EXTRA_SHARE_PIC_TYPE in initShare, which defaults it to 1 when
	 * the extra is absent.
	 */
	int sharePicType;
	String sharePicPath;
	ArrayList<String> sharePicsPathList;

	private TextView userNameView;
	EditText contentEditText;
	TextView textNumView;
	boolean fromAdSource;

	private Button sendButton;
	private Button atFriendsButton;

	private Button topicButton;
	private Button faceButton;
	GridView faceGrid;

	private Bitmap fullBitmap;

	private ProgressDialog progressDialog;
	public static String shareFromKey = "shareFrom";
	public static String postMcdonaldsKey = "postMcdonalds";

	/**
	 * Holds stateIdle or stateFaceShown; the back key, editor taps, showFaces and showInput keep
	 * it in step with faceGrid's visibility.
	 */
	int faceGridState = 0;
	public static int stateIdle = 0;
	public static int stateFaceShown = 1;
	final int maxTextLength = 140;
	Button locationButton;
	ProgressBar locateProgress;
	/**
	 * 2 * 1000 * 60 = 120000 milliseconds, that is two minutes.
	 */
	int sendTimeout = 2 * 1000 * 60;
	boolean sent = false;
	boolean sendAborted = false;
	boolean locationEnabled = false;
	public boolean clickLocked = false;
	protected boolean loginPending;
	int textLength;
	boolean paused = false;

	ShareProgressDialog sendingDialog;

	private String defaultText = "";

	/**
	 * Static, so a draft saved by saveDraft outlives this activity instance; sendSuccess clears it
	 * so the next screen does not restore posted text.
	 */
	public static String savedText;
	public static int savedSelection;
	LocationTracker locationHelper;
	/**
	 * Static coordinates filled only by locationHandler's success case from the double[] in
	 * msg.obj.
	 */
	static double[] locationCoords;
	InputMethodManager inputMethodManager;
	Timer sendTimeoutTimer;
	UploadThread uploadThread;
	SinaWeiboManager shareManager;
	/**
	 * Set when the text came from the intent, an ad, material text or ShareTokenHolder; saveDraft
	 * then stores nothing, so outside text never becomes the user's draft.
	 */
	private boolean textFromExternal;
	// Message codes handled by mainHandler
	static final int finish = 0x1002;
	static final int dismissSending = 0x1006;
	static final int sendTimedOut = 0x1007;
	private static final int sendSuccess = 0x1009;
	private static final int sendFailed = 0x1011;
	static final int networkError = 0x1012;
	static final int loadPicFailed = 0x1013;
	static final int textTooMuch = 0x1014;
	static final int showFaces = 0x1020;
	private static final int updateUserName = 0x1021;
	private static final int loginDone = 0x1022;
	private static final int reinit = 0x1023;
	private static final int exit = 0x1024;
	private static final int showInput = 0x1025;
	/**
	 * Put in arg1 of a sendFailed message only by onAuthFail; mainHandler compares against it to
	 * decide whether to keep the text and offer login again.
	 */
	public static int reloginCode = 16;

	/**
	 * Results are dropped when uploadThread is null or cancelled. After a sendTimedOut timeout a late
	 * callback then shows no second dialog.
	 */
	ShareCallback shareCallback = new ShareCallback() {

		// A null uploadThread counts as cancelled, so no callback is turned into a message before
		// a thread exists.
		private boolean isCancelled() {
			return uploadThread == null ? true : uploadThread.getCancelled();
		}

		@Override
		public void onAuthFail() {
			// Marks the failure with reloginCode so the handler saves the editor text to
			// preferences and the result dialog starts login.
			if (!isCancelled()) {
				Message msg = mainHandler.obtainMessage(sendFailed);
				String info = JgqtApplication.getApplication().getString(
						R.string.share_loginAgain);
				msg.obj = info;
				msg.arg1 = reloginCode;
				msg.sendToTarget();
			}
		}

		@Override
		public void onError(String info) {
			if (!isCancelled()) {
				Message msg = mainHandler.obtainMessage(sendFailed);
				msg.obj = info;
				msg.sendToTarget();
			}
		}

		@Override
		public void onSuccess() {
			if (!isCancelled()) {
				mainHandler.obtainMessage(sendSuccess).sendToTarget();
			}
		}

		// Cancel posts nothing, so the sending dialog and timeout timer are left as they are.
		@Override
		public void onCancel() {
		}
	};

	/**
	 * Every message runs inside a try block; any exception is logged and dropped, so one bad step
	 * ends that message only.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only the sendFailed case reads this, and it reassigns it from arg1 first.
				boolean needRelogin = true;
				String info = null;
				switch (msg.what) {
				// The draft is saved before finish() so saveDraft still sees sent as it was; sent
				// is reset only afterwards.
				case finish: {
					lockSendingForRetry();
					saveDraft();
					finish();
					sent = false;
				}
					break;
				case sendTimedOut: {
					lockSendingForRetry();
					// Cancelling uploadThread makes shareCallback ignore any result that arrives
					// after the timeout.
					uploadThread.setCancelled(true);
					// The timeout dialog appears only while the sending dialog is still visible,
					// so a result that already dismissed it suppresses the timeout notice.
					if (sendingDialog.isShowing()) {
						sendingDialog.dismiss();
						if (!paused) {
							showSendOutTimeDialog(SinaShareActivity.this);
						} else {
							ToastHelper.showText(getString(R.string.share_sendOutTime));
						}
					}
				}
					break;
				// sent becomes true here, which stops saveDraft from storing the posted text when
				// the screen later closes.
				case sendSuccess: {
					lockSending();
					SinaShareActivity.savedText = "";
					sent = true;
					sendTimeoutTimer.cancel();
					if (fromAdSource) {
						AdEvents.logAdEvent(getApplicationContext(),
								AdEvents.shareSuccessSinaEvent, AdController.loadAd());
					}

					// With sendAborted set the case returns early, leaving the sending dialog up
					// and the success flag in AppConfig unset.
					if (sendAborted) {
						return;
					}
					// A paused activity should not open dialogs, so it shows a toast and finishes
					// instead of waiting for the OK button.
					if (!paused) {
						showSuccessDialog(SinaShareActivity.this);
					} else {
						ToastHelper.showText(getString(R.string.share_sendSuccess));
						finish();
					}
					sendingDialog.dismiss();
					AppConfig.getInstance().setShareSnsSuccess(
							getApplicationContext(), true);
				}
					break;
				case dismissSending: {
					sendingDialog.dismiss();
					sendTimeoutTimer.cancel();
					hideFaceGrid();
				}
					break;

				case loadPicFailed: {
					info = getString(R.string.share_loadPicFailed);
					ToastHelper.showText(info);
				}
					break;

				case textTooMuch: {
					info = String.format(
							getString(R.string.share_text2much), msg.arg1);
					ToastHelper.showText(info);
				}
					break;

				case sendFailed: {
					sendingDialog.dismiss();
					sendTimeoutTimer.cancel();
					info = (String) msg.obj;
					// True only for failures from onAuthFail, because other failures leave arg1 at
					// its default of 0.
					needRelogin = msg.arg1 == reloginCode;
					if (needRelogin) {
						// Stored under "sinatext" so restoreDefaultText can put the text back
						// after login; that method clears the key once read.
						String text = contentEditText.getText().toString();
						getSharedPreferences("share", MODE_PRIVATE).edit()
								.putString("sinatext", text).commit();
					}
					lockSendingForRetry();
					if (!paused) {
						showSendResultDialog(SinaShareActivity.this, info,
								needRelogin);
					} else {
						ToastHelper.showText(getString(R.string.share_sendFailed));
					}
					System.gc();
				}
					break;
				case showFaces: {
					faceGrid.setVisibility(View.VISIBLE);
					faceGridState = stateFaceShown;
				}
					break;
				case updateUserName: {
					loadUserName();
				}
					break;
				case reinit: {
					initShare();
				}
					break;
				case exit: {
					exitWithTransition();
				}
					break;
				// Posted by the onResume timer; it hides the face grid, raises the keyboard and
				// returns the grid state to idle.
				case showInput: {
					if (faceGrid != null) {
						faceGrid.setVisibility(View.GONE);
					}
					if (inputMethodManager != null && contentEditText != null) {
						inputMethodManager.showSoftInput(contentEditText,
								InputMethodManager.SHOW_IMPLICIT);
					}
					faceGridState = stateIdle;
				}
					break;
				case networkError: {
					NetworkUtils.showNetworkErrorDialog(SinaShareActivity.this, msg.arg1);
				}
					break;
				default:

					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
				Debug.logException(ex);
			}
		}
	};

	/**
	 * what 0 means locating failed and 1 means success with a double[] in obj; both first bring
	 * back the button and hide the spinner.
	 */
	Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				locationButton.setVisibility(View.VISIBLE);
				locateProgress.setVisibility(View.GONE);

				switch (msg.what) {
				case 0:
					ToastHelper.showText("获得位置信息失败，请稍后再试。");
					locationButton.setBackgroundResource(R.drawable.share_locate);
					locationHelper.stop();
					break;
				case 1:
					locationCoords = (double[]) msg.obj;
					locationButton.setBackgroundResource(R.drawable.share_located);
					locationEnabled = true;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				Debug.logException(e);
			}
		}

	};

	/**
	 * The return value is always 1 and the OK button only dismisses through DialogDismissListener.
	 */
	private int showSendOutTimeDialog(Context context) {
		try {
			new AlertDialog.Builder(context)
					.setTitle(
							getString(
									R.string.share_sharePic))
					.setMessage(getString(R.string.share_sendOutTime))
					.setPositiveButton(getString(R.string.ok), new DialogDismissListener(this))
					.setCancelable(true).create().show();
		} catch (Exception ex) {
			Debug.logException(ex);
		}
		return 1;
	}

	private int showSendResultDialog(Context context, String message,
			final boolean needLogin) {
		try {
			String title = getString(R.string.share_sendFailed);

			// When shareManager.followed is set, the title becomes the generic prompt rather than
			// the failure string.
			if (shareManager.followed) {
				title = getString(R.string.prompt);
			}

			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message)
					.setPositiveButton(getString(R.string.ok), new DialogDismissListener(SinaShareActivity.this) {
						public void onClick(DialogInterface dialog, int which) {
							super.onClick(dialog, which);
							// loginPending lets onResume close the screen if the user comes back
							// without authorizing; a finished login posts updateUserName to
							// refresh the title.
							if (needLogin) {
								loginPending = true;
								shareManager
										.login(new WeiboAuthListener(
												SinaShareActivity.this,
												getLoginType(), new Listener() {
													public void onDone() {
														mainHandler
																.sendEmptyMessage(updateUserName);
													};
												}));
							}
						};
					}).setCancelable(true).create().show();
		} catch (Exception ex) {
			Debug.logException(ex);
		}
		return 1;
	}

	/**
	 * Decodes sharePicPath at the requested size in RGB_565, builds a rounded 50-unit thumbnail
	 * scaled by zoomScale, and prepares picDialog with the full bitmap.
	 */
	private void loadThumbnail(int prefWidth, int prefHeight) {
		try {

			fullBitmap = BitmapUtils.decodeSampledFile(sharePicPath, prefWidth,
					prefHeight, Bitmap.Config.RGB_565);
			// A null or already recycled decode result means the picture is unusable, so only the
			// loadPicFailed toast follows and no dialog is built.
			if (fullBitmap == null || fullBitmap.isRecycled()) {
				mainHandler.sendEmptyMessage(loadPicFailed);
				return;
			}

			// 创建缩略图
			thumbnailBitmap = BitmapUtils
					.scaleCropRound(fullBitmap, 
							(int) (50 * GlobalConfig.zoomScale),
							(int) (50 * GlobalConfig.zoomScale), 
							(int) (8 * GlobalConfig.zoomScale), false);
			// 设置缩略图
			thumbnailView.setImageBitmap(thumbnailBitmap);
			// Any dismissal path (tapping the image, dismiss or cancel) calls scheduleShowInput,
			// so the keyboard comes back once the preview closes.
			picDialog = new Dialog(this, R.style.dialog);
			picDialog.setContentView(R.layout.share_showpic_dialog);
			ImageView img = (ImageView) picDialog
					.findViewById(R.id.img);
			img.setImageBitmap(fullBitmap);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (picDialog != null && picDialog.isShowing()) {
						picDialog.dismiss();
						scheduleShowInput();
					}
				}
			});
			picDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					scheduleShowInput();
				}
			});
			picDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					scheduleShowInput();
				}
			});

		} catch (Exception ex) {
			Debug.logException(ex);
			mainHandler.sendEmptyMessage(loadPicFailed);
		} catch (OutOfMemoryError e) {
			Debug.log("setThumbnailAndImgDialog OutOfMemoryError");
			// On running out of memory it retries with both bounds halved, for example 1080 by
			// 1920 becomes 540 by 960, then 270 by 480, until a decode fits.
			loadThumbnail(prefWidth / 2, prefHeight / 2);
		}
	}

	private Dialog successDialog;

	/**
	 * Kept in a field; touching outside does not close it, and OK goes to
	 * SinaShareConfirmListener.
	 */
	final void showSuccessDialog(Context context) {
		try {
			String message = getString(R.string.share_sendSuccess);
			successDialog = new AlertDialog.Builder(context)
					.setTitle(
							getString(R.string.share_sharePic))
					.setMessage(message)
					.setPositiveButton(getString(R.string.ok),
							new SinaShareConfirmListener(this))
					.setCancelable(true).create();
			successDialog.setCanceledOnTouchOutside(false);
			successDialog.show();
		} catch (Exception ex) {
			Debug.logException(ex);
		}
	}

	final boolean isLoggedIn() {
		return LoginHandler.isWeiboAuthorized(SinaShareActivity.this);
	}

	/**
	 * Creates the manager if needed. onDone goes through mainHandler to run initShare on the main
	 * thread, and onFailure closes the screen. loginPending lets onResume close the screen if login
	 * did not finish.
	 */
	final void login() {
		if (shareManager == null) {
			shareManager = new SinaWeiboManager(SinaShareActivity.this);
		}
		loginPending = true;
		shareManager
				.login(new WeiboAuthListener(SinaShareActivity.this,
						getLoginType(), new ExtendedListener() {
							public void onDone() {
								mainHandler.sendEmptyMessage(reinit);
							}

							public void onFailure() {
								if (mainHandler != null) {
									mainHandler.sendEmptyMessage(exit);
								}
							};

							public void onCancel() {
							}
						}));
	}

	private BaseAuthListener.AuthType getLoginType() {
		return BaseAuthListener.AuthType.LOGIN;
	}

	/**
	 * Order matters: defaultText must be built before restoreDefaultText, which may fall back to
	 * it, and the views must already be bound.
	 */
	final void initShare() {
		try {
			contentEditText.setFocusable(true);
			contentEditText.setFocusableInTouchMode(true);

			Intent srcintent = getIntent();
			sharePicType = srcintent.getIntExtra("EXTRA_SHARE_PIC_TYPE", 1);
			sharePicPath = srcintent.getStringExtra("sharePicPath");
			sharePicsPathList = srcintent
					.getStringArrayListExtra("EXTRA_SHARE_PICS_PATH_LIST");

			progressDialog = new ProgressDialog(this);

			String functionShareText = getFunctionShareText();
			// Both choices get two leading spaces; saveDraft compares the editor text against the
			// same prefixed strings.
			if (TextUtils.isEmpty(functionShareText)) {
				defaultText = "  " + getString(R.string.share_default_text);
			} else {
				defaultText = "  " + functionShareText;
			}

			shareManager = new SinaWeiboManager(this);

			// The decode width is capped at twice imageWidth; for instance imageWidth 600 and
			// targetWidth 1080 gives min(1200, 1080) = 1080.
			int max = GlobalConfig.imageWidth;
			loadThumbnail(Math.min(2 * max, GlobalConfig.targetWidth),
					GlobalConfig.targetHeight);
			restoreDefaultText();
			loadUserName();
			scheduleShowInput();
		} catch (Exception ex) {
			Debug.logException(ex);
		}
	}

	/**
	 * Must run before bindListeners, initShare or login, since all of them use these fields.
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		thumbnailView = (ImageView) findViewById(R.id.ivw_share_thumbnail);
		contentEditText = (EditText) findViewById(R.id.edt_share_text);
		textNumView = (TextView) findViewById(R.id.tvw_share_textNum);
		sendButton = (Button) findViewById(R.id.btn_share_send);
		atFriendsButton = (Button) findViewById(R.id.btn_share_atfriends);
		locationButton = (Button) findViewById(R.id.btn_share_location);
		faceButton = (Button) findViewById(R.id.btn_share_face);
		topicButton = (Button) findViewById(R.id.btn_share_topic);
		locateProgress = (ProgressBar) findViewById(R.id.probar_share_locate);
		userNameView = (TextView) findViewById(R.id.tvw_share_title_userName);
		faceGrid = (GridView) findViewById(R.id.gridv_share_face);
		faceGrid.setAdapter(new EmojiAdapter(this));
		faceGrid.setOnItemClickListener(new EmojiItemClickListener(this));

	}

	private void bindListeners() {
		backButton.setOnClickListener(new BackClickListener(this));
		sendButton.setOnClickListener(new SinaShareClickListener(this));
		thumbnailView.setOnClickListener(new ShowDialogClickListener(this));
		atFriendsButton.setOnClickListener(new OpenAtFriendsClickListener(this));
		locationButton.setOnClickListener(new LocationClickListener(this));
		faceButton.setOnClickListener(new KeyboardToggleClickListener(this));
		topicButton.setOnClickListener(new TopicClickListener(this));
		contentEditText.addTextChangedListener(new LengthLimitWatcher(this));
		// Tapping the editor hides an open emoji grid so the keyboard and grid do not both show.
		contentEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (faceGridState == stateFaceShown) {
					faceGrid.setVisibility(View.GONE);
					faceGridState = stateIdle;
				}
			}
		});
	}

	/**
	 * Puts the intent's shareText into the editor as plain text without emoji spans and marks it
	 * external; returns whether that happened.
	 */
	private boolean applyShareTextFromIntent() {
		boolean shareTextApplied = false;
		Intent intent = getIntent();
		String shareText = intent.getStringExtra("shareText");
		if (!TextUtils.isEmpty(shareText)) {
			defaultText = shareText;
			contentEditText.setText(shareText);
			shareTextApplied = true;
			textFromExternal = true;
		}
		return shareTextApplied;
	}

	private String getFunctionShareText() {
		Intent intent = getIntent();
		String functionText = intent
				.getStringExtra("model_share_text_by_function");
		return functionText;
	}

	private String getMaterialShareText() {
		Intent intent = getIntent();
		String materialText = intent
				.getStringExtra("modeal_share_text_by_material");
		return materialText;
	}

	/**
	 * Stores the text and cursor unless the post was sent, the text is external, or it equals the
	 * two-space-prefixed function text or default text. Example: function text "X" with editor
	 * text "  X" saves nothing.
	 */
	final void saveDraft() {
		if (!sent) {
			if (!textFromExternal) {
				String functionShareText = getFunctionShareText();
				Editable editable = contentEditText.getText();
				String text = editable.toString();
				if (TextUtils.isEmpty(functionShareText)
						|| TextUtils.isEmpty(text)
						|| !("  " + functionShareText).equals(text)) {
					String defaultShareText = "  "
							+ getString(R.string.share_default_text);
					if (defaultShareText.equals(text)
							&& !TextUtils.isEmpty(defaultShareText)
							&& !TextUtils.isEmpty(text)) {
					} else {
						savedText = contentEditText.getText().toString();
						savedSelection = contentEditText.getSelectionEnd();
					}
				}
			}
		}
	}

	Dialog picDialog;

	/**
	 * Only when the grid is idle; after 100 ms a timer thread fetches the input manager into the
	 * field, which hideFaceGrid and onActivityResult also use, and shows the keyboard.
	 */
	final void scheduleShowInput() {
		if (faceGridState == stateIdle) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					inputMethodManager = (InputMethodManager) contentEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(contentEditText, 0);
					timer.cancel();
				}
			}, 100);
		}
	}

	/**
	 * Also writes the name to default preferences under "name"; the logo gets 40 * zoomScale
	 * square bounds because setCompoundDrawables draws nothing without bounds.
	 */
	final void loadUserName() {
		String name = SinaUserInfoFetcher.getUserName(this);
		userNameView.setText(name);
		PreferenceUtils.putDefaultString(this, "name", name);

		Drawable mDrawable = getResources().getDrawable(R.drawable.logo_sina);
		mDrawable.setBounds(0, 0, (int) (40 * GlobalConfig.zoomScale),
				(int) (40 * GlobalConfig.zoomScale));
		userNameView.setCompoundDrawables(mDrawable, null, null, null);
	}

	final void hideFaceGrid() {
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		faceGrid.setVisibility(View.GONE);
		faceGridState = stateIdle;
	}

	final void lockSending() {
		if (!sending) {
			sending = true;
		}
	}

	final void lockSendingForRetry() {
		if (!sending) {
			sending = true;
		}
	}

	/**
	 * The transition is set right after finish() so the closing screen slides out to the right.
	 */
	final void exitWithTransition() {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	private boolean sending = false;
	/**
	 * Set in onCreate and cleared at the end of the first onResume.
	 */
	private boolean startingUp = false;

	/**
	 * The position of each name must match EmojiAdapter.emojiIcons, since applyEmoticons uses the
	 * same index into that array.
	 */
	final String emojiNames[] = { "[兔子]",

	"[熊猫]", "[给力]", "[神马]", "[浮云]", "[织]", "[围观]", "[威武]", "[嘻嘻]", "[哈哈]",
			"[爱你]", "[晕]", "[泪]", "[馋嘴]", "[抓狂]", "[哼]", "[可爱]", "[怒]", "[汗]",
			"[呵呵]", "[睡觉]", "[钱]", "[偷笑]", "[酷]", "[衰]", "[吃惊]", "[闭嘴]", "[鄙视]",
			"[挖鼻屎]", "[花心]", "[鼓掌]", "[失望]", "[帅]", "[照相机]", "[叶子]", "[汽车]",
			"[飞机]", "[爱心传递]", "[奥特曼]", "[实习]", "[思考]", "[生病]", "[亲亲]",
			"[怒骂]", "[太开心]", "[懒得理你]", "[右哼哼]", "[左哼哼]", "[嘘]", "[委屈]",
			"[吐]", "[可怜]", "[打哈气]", "[鸭梨]", "[疑问]", "[做鬼脸]", "[害羞]", "[不要]",
			"[good]", "[弱]", "[ok]", "[赞]", "[来]", "[耶]", "[心]", "[伤心]", "[握手]",
			"[猪头]", "[咖啡]", "[话筒]", "[月亮]", "[太阳]", "[干杯]", "[萌]", "[礼物]", "[互粉]",
			"[蜡烛]", "[绿丝带]", "[沙尘暴]", "[钟]", "[自行车]", "[蛋糕]", "[围脖]", "[手套]",
			"[雪]", "[雪人]", "[温暖帽子]", "[微风]" };

	@Override
	public boolean canSwipeBack() {
		return false;
	}

	/**
	 * Fills the editor from the first non-empty source: intent shareText, stored "sinatext",
	 * ShareTokenHolder token, ad text (also sets fromAdSource), material text, static savedText,
	 * then defaultText. It returns false only if an exception was caught.
	 */
	public boolean restoreDefaultText() {
		boolean isSuccess = true;

		try {

			contentEditText.requestFocus();
			boolean isHaveShareTextFromIntent = applyShareTextFromIntent();
			if (!isHaveShareTextFromIntent) {
				String storedText = getSharedPreferences("share",
						MODE_PRIVATE).getString("sinatext", null);
				if (!TextUtils.isEmpty(storedText)) {
					defaultText = storedText;
					// The stored text is cleared at once, so it is restored a single time.
					getSharedPreferences("share", MODE_PRIVATE).edit()
							.putString("sinatext", null).commit();
					contentEditText.setText(applyEmoticons(defaultText));
				} else {
					String token = ShareTokenHolder.getToken();
					if (TextUtils.isEmpty(token)) {
						String shareText = AdController
								.getShareText(AdController.SharePlatforms.SINA);
						if (TextUtils.isEmpty(shareText)) {
							shareText = getMaterialShareText();
							if (TextUtils.isEmpty(shareText)) {
							}
							if (!TextUtils.isEmpty(shareText)) {
								textFromExternal = true;
								defaultText = shareText;
								contentEditText
										.setText(applyEmoticons(defaultText));
							} else {
								// A null or all-whitespace draft falls back to defaultText with
								// the cursor at 0; otherwise the draft and its saved cursor are
								// restored.
								if (savedText == null
										|| savedText.trim()
												.equalsIgnoreCase("")) {
									contentEditText
											.setText(applyEmoticons(defaultText));
									contentEditText.setSelection(0);
								} else {
									contentEditText
											.setText(applyEmoticons(savedText));
									contentEditText.setSelection(savedSelection);
								}
							}
						} else {
							fromAdSource = true;
							textFromExternal = true;
							defaultText = shareText;
							contentEditText.setText(applyEmoticons(defaultText));
						}
					} else {
						textFromExternal = true;
						defaultText = token;
						contentEditText.setText(applyEmoticons(defaultText));
					}
				}
			}
		} catch (Exception ex) {
			Debug.logException(ex);
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * For each '[' it tries every later ']' and spans the bracketed text when it is a known name.
	 * Example: in "hi [good] [ok]", i = 3 and j = 8 give "[good]", spanned over 3 to 9; j = 13
	 * gives "[good] [ok]", which is not a name.
	 */
	public SpannableString applyEmoticons(String text) {
		ArrayList<String> iconNames = new ArrayList<String>();
		// The array is copied to a list on each call only to look names up with indexOf.
		for (int i = 0; i < emojiNames.length; i++) {
			iconNames.add(emojiNames[i]);
		}

		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '[') {

				for (int j = i + 1; j < text.length(); j++) {
					if (text.charAt(j) == ']') {
						String currentName = text.substring(i, j + 1);
						int imageNameIndex = iconNames.indexOf(currentName);
						if (imageNameIndex != -1) {

							Drawable emojiDrawable = getResources().getDrawable(
									EmojiAdapter.emojiIcons[imageNameIndex]);

							emojiDrawable.setBounds(0, 0,
									emojiDrawable.getIntrinsicWidth(),
									emojiDrawable.getIntrinsicHeight());

							ImageSpan span = new ImageSpan(emojiDrawable,
									ImageSpan.ALIGN_BASELINE);
							// Exclusive-exclusive spans do not grow when text is typed at either
							// edge of the emoji.
							spannable.setSpan(span, i, j + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
		return spannable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data returns here, so PlatformManager never sees it.
		if (data == null) {
			return;
		}

		// resultCode 0 carries a picked name, inserted as "@name " at the cursor, after which the
		// keyboard and grid are hidden.
		if (resultCode == 0) {
			String name = data.getStringExtra("name");
			if (name != null) {
				contentEditText.getText().insert(
						contentEditText.getSelectionStart(), "@" + name + " ");
			}
			inputMethodManager = (InputMethodManager) contentEditText
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager
					.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			faceGrid.setVisibility(View.GONE);
		}
		// Every result with data is also passed on to PlatformManager.
		PlatformManager.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_img_only);
		// startingUp makes the first onResume skip the loginPending check, since login has only
		// just started.
		startingUp = true;
		bindViews();
		bindListeners();
		if (isLoggedIn()) {
			initShare();
		} else {
			login();
			// The editor cannot take focus until initShare makes it focusable again after login.
			contentEditText.setFocusable(false);
		}
	}

	/**
	 * Stops location updates, recycles both bitmaps and dismisses the progress dialog; failures
	 * are printed, not rethrown.
	 */
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (locationHelper != null) {
				locationHelper.stop();
			}
			locationButton.setBackgroundResource(R.drawable.share_locate);
			BitmapUtils.recycleBitmap(fullBitmap);
			BitmapUtils.recycleBitmap(thumbnailBitmap);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Back while the grid is open only closes the grid and returns false without
				// calling super.
				if (faceGridState == stateFaceShown) {
					faceGrid.setVisibility(View.GONE);
					faceGridState = stateIdle;
					return result;
				}

				// Otherwise the finish message saves the draft and closes the screen, and
				// super.onKeyDown still receives the key.
				Message msg = new Message();
				msg.what = finish;
				mainHandler.sendMessage(msg);

			} catch (Exception ex) {
				Debug.logException(ex);
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	protected void onPause() {
		// mainHandler reads this to show toasts in place of dialogs while the screen is not in
		// front.
		paused = true;
		super.onPause();
	}

	protected void onResume() {
		paused = false;
		super.onResume();
		// After 500 ms the showInput message brings the keyboard back, unless the emoji grid is
		// showing.
		if (faceGrid != null && faceGrid.getVisibility() != View.VISIBLE) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mainHandler.sendEmptyMessage(showInput);
					timer.cancel();
				}
			}, 500);
		}
		// Returning from a login that did not authorize the account closes the screen; the first
		// resume after onCreate is skipped through startingUp.
		if (loginPending && !startingUp) {
			loginPending = false;
			if (!isLoggedIn()) {
				exitWithTransition();
				return;
			}
		}
		startingUp = false;
	}
}
