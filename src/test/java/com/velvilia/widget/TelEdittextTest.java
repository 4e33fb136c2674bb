/*
 * Types an eleven-digit mobile number one character at a time and expects TelEdittext to group it
 * 3-4-4 with spaces, leaving the cursor at the end.
 */
package com.velvilia.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelEdittextTest {

	@Test
	public void groupsTypedPhoneNumber344() {
		TelEdittext tel = new TelEdittext(RuntimeEnvironment.getApplication());
		for (char c : "13812345678".toCharArray()) {
			tel.append(String.valueOf(c));
		}
		assertEquals("138 1234 5678", tel.getText().toString());
		assertEquals(tel.getText().length(), tel.getSelectionEnd());
	}
}
