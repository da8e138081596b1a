/*
 * Shows NameInputView in a plain activity and checks that its message, hint and focus are set. It
 * also checks that the close button and the Enter key both hand the typed text to the callback, or
 * the hint when the field is empty, and that Close() hides the view as GONE.
 */
package com.talsavio.skouthouchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NameInputViewTest {

	@Test
	public void closeButtonAndEnterHandOnTheTextOrTheHint() {
		Activity pAct = Robolectric.buildActivity(Activity.class).setup().get();
		NameInputView pView = new NameInputView(pAct);
		pAct.setContentView(pView);
		List<Object> pNames = new ArrayList<>();
		// The callback's data is the name being handed back; its kind is ignored here.
		pView.Show("Guest", "Your name?", (iKind, pData) -> pNames.add(pData));
		// 600 ms of looper time lets the show step finish and the field take focus.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		assertEquals(View.VISIBLE, pView.getVisibility());
		assertEquals("Your name?", ((TextView)pView.findViewById(R.id.msg_text)).getText().toString());
		EditText pEdit = pView.findViewById(R.id.name_edit);
		assertEquals("Guest", pEdit.getHint().toString());
		assertTrue(pEdit.isFocused());

		View pClose = pView.findViewById(R.id.close_btn);
		// The field is still empty here, so the hint "Guest" is handed back.
		pClose.performClick();
		pEdit.setText("Taro");
		pClose.performClick();
		pEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Clearing the text makes Enter fall back to the hint again, giving the final "Guest".
		pEdit.setText("");
		pEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(List.of("Guest", "Taro", "Taro", "Guest"), pNames);

		pView.Close();
		assertEquals(View.GONE, pView.getVisibility());
	}
}
