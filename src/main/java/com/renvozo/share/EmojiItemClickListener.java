/*
 * Turns a tap on an emoji grid item into text in the share box. The emoji's name is wrapped in an
 * image span that shows its drawable, and the span is inserted at the cursor of contentEditText.
 */
package com.renvozo.share;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.mt.util.share.managers.EmojiManager;

/**
*列表项点击监听器
*/
public class EmojiItemClickListener implements AdapterView.OnItemClickListener {
	
	final SinaShareActivity activity;

	public EmojiItemClickListener(SinaShareActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SpannableString span = new SpannableString(activity.emojiNames[position]);
		// position indexes both emojiNames and emojiDrawableIds, so both arrays must list the
		// emojis in the same order.
		Drawable drawable = activity.getResources().getDrawable(EmojiManager.emojiDrawableIds[position]);
		// ImageSpan draws the drawable within its bounds, so they are set to its natural size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, activity.emojiNames[position].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    activity.contentEditText.getEditableText().insert(activity.contentEditText.getSelectionStart(), span);
	}

}
