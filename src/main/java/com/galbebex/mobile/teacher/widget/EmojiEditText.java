/*
 * The added InputFilter walks each piece of typed or pasted text by code point, keeps the code
 * points that isEmoji does not match and returns the kept text only when something was removed.
 * NoEmojiTextWatcher is an empty TextWatcher base, so callers override only the methods they need,
 * and it sees text after filtering.
 */
package com.galbebex.mobile.teacher.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.Arrays;

/**
 * EditText that drops emoji from what is typed or pasted, since the server cannot store them.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 保留布局中设置的过滤器（如 maxLength）
		InputFilter[] filters = Arrays.copyOf(getFilters(), getFilters().length + 1);
		// Placed last, after the filters from the layout, so it runs on text those filters have
		// already accepted.
		filters[filters.length - 1] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				boolean dropped = false;
				for (int i = start; i < end;) {
					// Stepping by code point keeps a surrogate pair together, so half of an emoji
					// is never left behind.
					int codePoint = Character.codePointAt(source, i);
					int length = Character.charCount(codePoint);
					if (isEmoji(codePoint)) {
						dropped = true;
					} else {
						kept.append(source, i, i + length);
					}
					i += length;
				}
				// Returning null tells the framework to accept the source unchanged; the built
				// text is used only when a character was dropped.
				return dropped ? kept : null;
			}
		};
		setFilters(filters);
	}

	/**
	 * 监听文字变化（表情已被过滤）
	 */
	public void setNoEmojiTextWatcher(NoEmojiTextWatcher watcher) {
		addTextChangedListener(watcher);
	}

	// 文字变化的监听，只需覆盖用到的方法
	public static abstract class NoEmojiTextWatcher implements TextWatcher {
		/**
		 * Empty defaults for the three TextWatcher methods.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 表情：辅助平面字符、杂项符号与装饰符号、变体选择符
	private static boolean isEmoji(int codePoint) {
		// Any code point above 0xFFFF counts, emoji or not, as do 0x2600 to 0x27BF and the
		// variation selector 0xFE0F. For example, U+2764 falls in the range and is removed, while
		// U+00E9 is kept.
		return codePoint > 0xFFFF || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F;
	}
}
