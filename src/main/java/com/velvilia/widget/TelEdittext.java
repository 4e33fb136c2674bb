/*
 * Edit field that, while isTel is true, regroups its digits with spaces after every change: three
 * digits, then groups of four, then the rest. Spaces the user types are dropped before regrouping,
 * and the cursor is put back after the same count of digits it followed before.
 */
package com.velvilia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class TelEdittext extends AutoClearEditText{
public boolean isTel = true;
private String addString=" ";
private boolean isRun = false;

	public TelEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TelEdittext(Context context) {
		this(context, null);
	}

	private void init() {
			addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        		// setText below re-enters this callback; skip that nested call
	        		if(isRun){
	        			isRun = false;
	        			return;
	        		}
	        		isRun = true;
	        		if(!isTel) return;
	        		String finalString="";
        		int i = 0;
        		String telString = s.toString().replace(" ", "");
        		if(3 < telString.length()){
        			finalString += telString.substring(i,3) + addString;
        			i += 3;
        		}
        		// The strict < keeps a final full group from getting a trailing space, so
        		// 13812345678 becomes 138 1234 5678 and 1381234 becomes 138 1234.
        		while (i + 4 < telString.length()) {
					finalString += telString.substring(i, i + 4) + addString;
					i += 4;
				}
        		finalString += telString.substring(i, telString.length());
	        		// Counts the digits up to the end of the inserted text; typing 4 after 138
	        		// gives 4, and the loop below then stops at index 5, just past "138 4".
	        		int digits = s.subSequence(0, start + count).toString().replace(" ", "").length();
	        		setText(finalString);
	        		// Puts the cursor back after the digit just typed or deleted, since setText
	        		// would otherwise reset its position.
	        		int at = 0;
	        		for (int n = 0; n < digits; at++) {
	        			n += finalString.charAt(at) == ' ' ? 0 : 1;
	        		}
	        		setSelection(at);
	        	
	        }
	        
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	     
	        @Override
	        public void afterTextChanged(Editable s) {
	           
	        }
		});
	}

	
	
}
