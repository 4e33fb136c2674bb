/*
 * Shows a clear icon in the right compound-drawable slot while the field has text, and empties the
 * field when a touch ends over that icon. The text watcher and showClear keep the icon in step
 * with the text, and onTouchEvent checks that slot to know whether the icon is showing.
 */
package com.velvilia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvilia.redwine.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除按钮，点击清空内容
 */
public class AutoClearEditText extends EditText {

	private Drawable clearDrawable;

	public AutoClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.edit_clear);
		// setCompoundDrawables needs bounds on the drawable; they are set once to its intrinsic
		// size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		showClear(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClear(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClear(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Only the right slot (index 2) changes; the other three drawables are kept.
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
