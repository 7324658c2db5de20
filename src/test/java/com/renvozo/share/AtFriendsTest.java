/*
 * Drives the @-friends picker from the Weibo share screen under Robolectric, against a signed-in
 * account whose followed names and saved @ history are seeded before the picker opens. The single
 * test runs through two openings of the picker. The first shows the history, searches by keyword,
 * picks a name and hands it back to the share text. The second checks that the picked name moved
 * into the history, that '@' is refused in the search box, and what cancel and the back key do.
 */
package com.renvozo.share;

import static com.renvozo.libmtsns.SnsRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mt.util.share.managers.AtQueue;
import com.mt.util.share.managers.AtQueueStorage;
import com.nine.pic.R;
import com.renvozo.gridpuzzle.GridShareScreen;
import com.renvozo.libmtsns.SnsRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share screen's @ button, its history, the search in the followed names. */
@RunWith(RobolectricTestRunner.class)
public class AtFriendsTest {
	@Rule public SnsRule sns = new SnsRule();

	/**
	 * Reads the text each row view shows when the adapter is an AtFriendsAdapter, and otherwise
	 * takes its items as strings, so either list can be compared with a plain list of names.
	 */
	private static List<String> rows(ListView list) throws Exception {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter instanceof AtFriendsAdapter ? ((android.widget.TextView) adapter.getView(i, null, list))
					.getText().toString() : (String) adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * The request code must be 0, because the picked result is later handed back to the share
	 * screen with code 0; the picker is built from that same started intent, so it sees the extras
	 * the share screen passed.
	 */
	private static ActivityController<AtFriendsActivity> openAt(SinaShareActivity share) {
		share.findViewById(R.id.btn_share_atfriends).performClick();
		ShadowActivity.IntentForResult started = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		return Robolectric.buildActivity(AtFriendsActivity.class, started.intent).setup();
	}

	@Test
	public void historyKeywordSearchPickAndRefusals() throws Exception {
		sns.signIn();
		// Three followed names, one a line, in this order; search results keep it.
		sns.write("friends.txt", "小红\n张三\n小李\n");
		SinaShareActivity share = GridShareScreen.openWeibo();
		AtQueue saved = new AtQueue();
		saved.enqueue("张三");
		// Saved under the signed-in uid before the picker opens, so its first list is this
		// history, just 张三.
		new AtQueueStorage(share, SnsRule.UID).save(saved);
		share.contentEditText.setText("看");
		// The caret sits after 看, which is where the picked name is inserted.
		share.contentEditText.setSelection(1);

		ActivityController<AtFriendsActivity> at = openAt(share);
		ListView list = at.get().listView;
		waitFor(() -> rows(list).equals(Arrays.asList("张三")));
		at.get().searchEdit.setText("小");
		// Right after typing, the only row is the keyword itself with an @; the matches arrive
		// later and follow it.
		assertEquals(Arrays.asList("@小"), rows(list));
		waitFor(() -> rows(list).equals(Arrays.asList("@小", "小红", "小李")));
		waitFor(() -> list.getChildCount() == 3);
		// Row 2 is 小李, after the keyword row and 小红.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent picked = shadowOf(at.get()).getResultIntent();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(at.get()).getResultCode());
		assertEquals("小李", picked.getStringExtra("name"));
		assertTrue(at.get().isFinishing());
		at.pause().stop().destroy();
		share.onActivityResult(0, Activity.RESULT_CANCELED, picked);
		// The pick goes in at the caret as @, the name and a space.
		assertEquals("看@小李 ", share.contentEditText.getText().toString());

		at = openAt(share);
		ListView again = at.get().listView;
		// The latest pick now heads the history, ahead of the one saved before.
		waitFor(() -> rows(again).equals(Arrays.asList("小李", "张三")));
		at.get().searchEdit.setText("@");
		assertEquals("", at.get().searchEdit.getText().toString());
		// A lone @ is removed at once and a toast explains the refusal.
		assertEquals(share.getString(R.string.share_noat), ShadowToast.getTextOfLatestToast());
		at.get().searchEdit.setText("小李");
		at.get().searchEdit.getText().insert(1, "@");
		assertEquals("小李", at.get().searchEdit.getText().toString());
		// An @ typed inside the text is also removed, and the caret stays where it was typed.
		assertEquals(1, at.get().searchEdit.getSelectionStart());
		at.get().searchEdit.setText("x");
		at.get().findViewById(R.id.btn_share_atfriends_cancel).performClick();
		// Cancel empties the search box and the list falls back to the history.
		assertEquals("", at.get().searchEdit.getText().toString());
		assertEquals(Arrays.asList("小李", "张三"), rows(again));
		// Back is consumed: the picker finishes with no name in its result.
		assertTrue(at.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(at.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(at.get()).getResultCode());
		assertNull(shadowOf(at.get()).getResultIntent().getStringExtra("name"));
	}
}
