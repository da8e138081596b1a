/*
 * Tests CommonAlert's confirm and notify dialogs and its busy indicator in a plain activity. The
 * tests press the dialog buttons and read the callback kinds, 1 for OK and 0 for cancel. They look
 * at the custom view's header and message, and check that the indicator is added only once to a
 * parent and removed again.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talsavio.skouthouchi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertTest {

	Activity m_pAct;
	List<Integer> m_pEvents = new ArrayList<>();

	@Before
	public void setUp() {
		m_pAct = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Clicks the button on the newest dialog, runs posted work, and checks the dialog was
	 * dismissed. It returns the dialog so its views can still be inspected.
	 */
	MaterialDialog press(DialogAction eAction) {
		MaterialDialog pDialog = (MaterialDialog)ShadowDialog.getLatestDialog();
		pDialog.getActionButton(eAction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pDialog.isShowing());
		return pDialog;
	}

	@Test
	public void alertsReportOkAndCancelUnderTheHeaderColour() {
		CommonAlert.ShowConfirmAlert(m_pAct, "Title", "Message", (iKind, pData) -> m_pEvents.add(iKind));
		MaterialDialog pDialog = press(DialogAction.POSITIVE);
		// In the custom view, the first child is the title header and the second is the message.
		ViewGroup pBody = (ViewGroup)pDialog.getCustomView();
		TextView pHeader = (TextView)pBody.getChildAt(0);
		assertEquals("Title", pHeader.getText().toString());
		assertEquals("Message", ((TextView)pBody.getChildAt(1)).getText().toString());
		// The header background is a plain colour taken from red_btn_bg_color.
		assertEquals(m_pAct.getColor(R.color.red_btn_bg_color), ((ColorDrawable)pHeader.getBackground()).getColor());

		CommonAlert.ShowConfirmAlert(m_pAct, "Title", "Message", (iKind, pData) -> m_pEvents.add(iKind));
		press(DialogAction.NEGATIVE);
		CommonAlert.ShowNotifyAlert(m_pAct, "Note", null, (iKind, pData) -> m_pEvents.add(iKind));
		// A notify alert hides its negative button, so it only ever reports OK.
		assertEquals(View.GONE, ((MaterialDialog)ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).getVisibility());
		press(DialogAction.POSITIVE);
		assertEquals(List.of(1, 0, 1), m_pEvents);
	}

	@Test
	public void busyIndicatorIsAddedOnceAndRemoved() {
		ViewGroup pParent = m_pAct.findViewById(android.R.id.content);
		CommonAlert.ShowBusyIndicater(m_pAct, pParent, "Busy", "Wait");
		// A second show with the same parent does not add a second indicator.
		CommonAlert.ShowBusyIndicater(m_pAct, pParent, "Busy", "Wait");
		assertEquals(1, pParent.getChildCount());
		BusyIndicator pBusy = (BusyIndicator)pParent.getChildAt(0);
		assertEquals(View.VISIBLE, pBusy.getVisibility());

		CommonAlert.HideBusyIndicater(pParent);
		assertEquals(0, pParent.getChildCount());
		// After hiding, FindBusyIndicater finds nothing under the parent.
		assertNull(CommonAlert.FindBusyIndicater(pParent));
	}
}
