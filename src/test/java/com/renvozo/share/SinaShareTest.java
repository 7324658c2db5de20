package com.renvozo.share;

import static com.renvozo.libmtsns.SnsRule.await;
import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nine.pic.R;
import com.renvozo.gridpuzzle.GridShareScreen;
import com.renvozo.libmtsns.SnsRule;
import com.sina.weibo.sdk.WeiboApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Weibo share screen, opened from the grid share screen: editing and sending. */
@RunWith(RobolectricTestRunner.class)
public class SinaShareTest {
	@Rule public SnsRule sns = new SnsRule();

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(SinaShareActivity share) {
		return share.contentEditText.getText().toString();
	}

	/**
	 * Each call builds a new screen, so the starting text is chosen afresh from the intent and the
	 * kept preferences.
	 */
	private static String start(Intent intent) {
		return text(Robolectric.buildActivity(SinaShareActivity.class, intent).setup().get());
	}

	private static void back(SinaShareActivity share) {
		share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the main looper so work posted by the back key, such as finishing or hiding the
		// face grid, has run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps send; the dialog that follows the sending dialog. */
	private static AlertDialog send(SinaShareActivity share) throws Exception {
		share.findViewById(R.id.btn_share_send).performClick();
		ShareProgressDialog sending = share.sendingDialog;
		// Just after the tap, the latest alert is the sending dialog. Waiting for a different
		// dialog that is showing yields the outcome: success, failure, sign in again or time-out.
		waitFor(() -> alert() != sending && alert().isShowing());
		return alert();
	}

	private static int resId(ImageSpan span) {
		// The resource id the span's drawable was created from, as the Robolectric shadow records
		// it.
		return shadowOf(span.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void weiboButtonSignsInFirstThenShowsThePictureTheNameAndTheText() throws Exception {
		SinaShareActivity share = GridShareScreen.openWeibo();
		// No signIn here, so the Weibo button signs in first; the field turning focusable is taken
		// as the end of that, and the token file then exists.
		waitFor(() -> share.contentEditText.isFocusable());
		assertTrue(share.isLoggedIn());
		assertTrue(new File(sns.folder, "tokens.properties").exists());
		assertEquals(SnsRule.NAME, ((TextView) share.findViewById(R.id.tvw_share_title_userName)).getText().toString());
		assertEquals(string(R.string.grid_puzzle_share_text), text(share));
		ImageView thumbnail = share.findViewById(R.id.ivw_share_thumbnail);
		assertNotNull(thumbnail.getDrawable());
		thumbnail.performClick();
		assertTrue(share.picDialog.isShowing());
		assertNotNull(((ImageView) share.picDialog.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void startingTextIsTheIntentsElseTheReloginTextElseTheAdsElseTheDraftElseTheDefault() throws Exception {
		sns.signIn();
		Intent intent = GridShareScreen.openWeibo().getIntent();
		// Without the intent's text, the screen falls back through the other sources this test
		// ranks.
		Intent noText = new Intent(intent).putExtra("shareText", (String) null);
		SinaShareActivity share = Robolectric.buildActivity(SinaShareActivity.class, noText).setup().get();
		// The default text is preceded by two spaces.
		assertEquals("  " + string(R.string.share_default_text), text(share));
		share.contentEditText.setText("草稿");
		// Back with edited text finishes the screen and keeps the text as a draft for the next
		// start.
		back(share);
		assertTrue(share.isFinishing());
		assertEquals("草稿", start(noText));

		// An ad share text outranks the draft.
		SnsRule.setAdShareText("广告");
		assertEquals("广告", start(noText));
		SharedPreferences kept = share.getSharedPreferences("share", Context.MODE_PRIVATE);
		kept.edit().putString("sinatext", "重新登录").commit();
		// The kept "sinatext" outranks the ad but is used only once: the next start shows the ad
		// again.
		assertEquals("重新登录", start(noText));
		assertEquals("广告", start(noText));
		kept.edit().putString("sinatext", "重新登录").commit();
		// The intent's own text outranks even a kept "sinatext".
		assertEquals(string(R.string.grid_puzzle_share_text), start(intent));
	}

	@Test
	public void editingCountsTheLengthInsertsFacesAndTopicsAndRefusesPast140() throws Exception {
		sns.signIn();
		SinaShareActivity share = GridShareScreen.openWeibo();
		share.contentEditText.setText("ab中");
		assertEquals("2/140", share.textNumView.getText().toString());
		share.contentEditText.setText("abc");
		// Both three-character texts count 2, while 140 中 count 140, so Latin letters weigh less
		// than Chinese characters.
		assertEquals("2/140", share.textNumView.getText().toString());

		// the keyboard shows 500 ms after resume, which closes the face grid: past that, the faces
		long resumed = System.currentTimeMillis();
		waitFor(() -> share.inputMethodManager != null && System.currentTimeMillis() - resumed > 1000);
		share.findViewById(R.id.btn_share_face).performClick();
		waitFor(() -> share.faceGrid.getVisibility() == View.VISIBLE);
		// Face position 9 inserts [哈哈] with an image span over exactly that text, drawn from
		// emoji_10.
		share.faceGrid.performItemClick(null, 9, 9);
		Editable text = share.contentEditText.getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals("[哈哈]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		assertEquals(R.drawable.emoji_10, resId(spans[0]));
		back(share);
		// The first back closes the face grid instead of finishing the screen.
		assertEquals(View.GONE, share.faceGrid.getVisibility());
		assertFalse(share.isFinishing());

		share.contentEditText.setSelection(text.length());
		share.findViewById(R.id.btn_share_topic).performClick();
		assertTrue(text(share).endsWith("abc##"));
		// Topic inserts ## at the caret and puts the caret between the two signs.
		assertEquals(text.length() - 1, share.contentEditText.getSelectionStart());

		// 140 characters of 中, built by replacing the NULs of a new char array.
		String full = new String(new char[140]).replace('\0', '中');
		share.contentEditText.setText(full);
		assertEquals("140/140", share.textNumView.getText().toString());
		// An append past the limit is undone and a toast says so; the topic button is refused the
		// same way below.
		share.contentEditText.getText().append("中");
		assertEquals(full, text(share));
		assertEquals("140/140", share.textNumView.getText().toString());
		assertEquals(string(R.string.share_max_length), ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.btn_share_topic).performClick();
		assertEquals(full, text(share));

		// Worked trace: [兔子] spans 0 to 4, [不存在] has no face and gets none, and the stray [ at 9
		// is skipped, so [微风] spans 10 to 14 with emoji_88; the unclosed [哈哈 gets none.
		Spanned faces = share.applyEmoticons("[兔子][不存在][[微风]x[哈哈");
		spans = faces.getSpans(0, faces.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(0, faces.getSpanStart(spans[0]));
		assertEquals(4, faces.getSpanEnd(spans[0]));
		assertEquals(10, faces.getSpanStart(spans[1]));
		assertEquals(14, faces.getSpanEnd(spans[1]));
		assertEquals(R.drawable.emoji_88, resId(spans[1]));
	}

	@Test
	public void locationTurnsOnWithTheDevicesFixAndOffAgain() throws Exception {
		sns.signIn();
		SinaShareActivity share = GridShareScreen.openWeibo();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager device = (LocationManager) share.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		share.locationButton.performClick();
		// With both providers off, an alert reports no location and the location stays off.
		assertEquals(string(R.string.share_unlocated), message(alert()));
		assertFalse(share.locationEnabled);

		shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		share.locationButton.performClick();
		assertEquals(View.INVISIBLE, share.locationButton.getVisibility());
		// While locating, the button is hidden and the progress shows in its place.
		assertEquals(View.VISIBLE, share.locateProgress.getVisibility());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(device).simulateLocation(fix);
		waitFor(() -> share.locationEnabled);
		assertEquals(View.VISIBLE, share.locationButton.getVisibility());
		assertEquals(View.GONE, share.locateProgress.getVisibility());
		assertEquals(R.drawable.share_located, shadowOf(share.locationButton.getBackground()).getCreatedFromResId());
		// Static, so the coordinates outlive the screen; the latitude and longitude after the
		// first entry are the simulated fix's.
		assertArrayEquals(new double[] { 1, 39.9, 116.4 }, SinaShareActivity.locationCoords, 1e-9);

		// A second tap turns location off and restores the plain icon.
		share.locationButton.performClick();
		assertFalse(share.locationEnabled);
		assertEquals(R.drawable.share_locate, shadowOf(share.locationButton.getBackground()).getCreatedFromResId());
	}

	@Test
	public void sendPostsTheNinePicturesAndTheTextWithProgressThenSuccess() throws Exception {
		sns.signIn();
		SinaShareActivity share = GridShareScreen.openWeibo();
		share.contentEditText.setText("九张图 ");
		share.findViewById(R.id.btn_share_send).performClick();
		// The sending dialog's message view, read by reflection so its progress text can be
		// watched.
		TextView progress = ReflectionHelpers.getField(share.sendingDialog, "mMessageView");
		await(() -> new File(sns.folder, "statuses/1/text.txt").exists());
		String uploading = string(R.string.share_uploading);
		assertEquals(uploading + "0/9", progress.getText().toString());
		List<String> shown = new ArrayList<String>(), expected = new ArrayList<String>();
		progress.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		waitFor(() -> alert() != share.sendingDialog);
		for (int i = 1; i <= 9; i++) {
			expected.add(uploading + i + "/9");
		}
		assertEquals(expected, shown);
		assertFalse(share.sendingDialog.isShowing());
		assertEquals(string(R.string.share_sendSuccess), message(alert()));

		// The trailing space is gone from the posted text.
		assertEquals("九张图", sns.read("statuses/1/text.txt"));
		List<String> pictures = share.getIntent().getStringArrayListExtra("EXTRA_SHARE_PICS_PATH_LIST");
		assertEquals(9, pictures.size());
		for (int i = 0; i < 9; i++) {
			// Each picture in the intent's list must match, byte for byte, the posted picture of
			// the same place, so upload order is kept.
			assertArrayEquals(Files.readAllBytes(new File(pictures.get(i)).toPath()),
					Files.readAllBytes(new File(sns.folder, "statuses/1/" + (i + 1) + ".jpg").toPath()));
		}
		// OK on the success dialog finishes the share screen.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(share.isFinishing());
	}

	@Test
	public void failureShowsTheFailureDialogAndAnAuthFailureOffersSignInAgainKeepingTheText() throws Exception {
		sns.signIn();
		sns.write("statuses/1/text.txt", "同一条");
		SinaShareActivity share = GridShareScreen.openWeibo();
		share.contentEditText.setText("同一条");
		AlertDialog failed = send(share);
		assertEquals(string(R.string.share_sendFailed), shadowOf(failed).getTitle().toString());
		assertEquals(string(R.string.sns_repeat_same_msg_tips), message(failed));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissing the failure does not post again.
		assertFalse(new File(sns.folder, "statuses/2").exists());

		new File(sns.folder, "tokens.properties").delete();
		share.contentEditText.setText("另一条");
		AlertDialog again = send(share);
		assertEquals(string(R.string.share_loginAgain), message(again));
		assertFalse(share.isLoggedIn());
		assertEquals("另一条", share.getSharedPreferences("share", Context.MODE_PRIVATE).getString("sinatext", null));
		// OK on that dialog signs in again and shows the profile name.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView name = share.findViewById(R.id.tvw_share_title_userName);
		waitFor(() -> share.isLoggedIn() && SnsRule.NAME.equals(name.getText().toString()));
	}

	@Test
	public void theTwoMinuteTimeoutEndsTheSendAndClosingTheSendingDialogAborts() throws Exception {
		sns.signIn();
		SinaShareActivity share = GridShareScreen.openWeibo();
		assertEquals(2 * 60 * 1000, share.sendTimeout);
		share.sendTimeout = 1;
		System.setProperty(WeiboApi.LATENCY_PROPERTY, "50");
		share.contentEditText.setText("慢");
		AlertDialog timedOut = send(share);
		assertEquals(string(R.string.share_sendOutTime), message(timedOut));
		await(() -> new File(sns.folder, "statuses/1/text.txt").exists());
		SnsRule.settle(300);
		assertSame(timedOut, alert());
		assertFalse(share.sent);

		System.clearProperty(WeiboApi.LATENCY_PROPERTY);
		share.sendTimeout = 2 * 60 * 1000;
		share.contentEditText.setText("快");
		share.findViewById(R.id.btn_share_send).performClick();
		await(() -> new File(sns.folder, "statuses/2/text.txt").exists());
		// Pressed once the post exists, the sending dialog's positive button closes it. The send
		// still counts as sent, yet no outcome dialog follows, and the sending dialog stays the
		// latest.
		share.sendingDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SnsRule.settle(300);
		assertTrue(share.sent);
		assertFalse(share.sendingDialog.isShowing());
		assertSame(share.sendingDialog, alert());
	}
}
