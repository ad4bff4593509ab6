/*
 * EditText that intercepts paste and inserts the clipboard text with emoticon text turned into
 * images by SmileUtils.getSmiledText.
 */
package com.renlera.yinwan.thirdpart.chat.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.renlera.yinwan.thirdpart.chat.utils.SmileUtils;

/**
 * 粘贴时把文字里的表情文字（如 "[微笑]"）显示为表情图片的输入框
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Other menu items, and an empty clipboard, fall through to the default handling.
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				if (text != null && text.length() > 0) {
					Editable editable = getText();
					// A missing selection reads -1, so it is clamped to 0, which inserts at the
					// start.
					int start = Math.max(getSelectionStart(), 0);
					int end = Math.max(getSelectionEnd(), 0);
					// min and max handle a selection made backwards: start 5 and end 2 replace
					// characters 2 to 5.
					editable.replace(Math.min(start, end), Math.max(start, end),
							SmileUtils.getSmiledText(getContext(), text));
					// Returning true stops the default paste from inserting the text a second
					// time.
					return true;
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
