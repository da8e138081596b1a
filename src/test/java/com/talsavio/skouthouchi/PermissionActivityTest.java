/*
 * Drives PermissionActivity.OpenSettingWindowIfDenied for the phone-state and storage permissions,
 * recording each ALLOW or DENY result. Results are fed straight to onRequestPermissionsResult, and
 * shadow state stands in for the system's grants and rationale answers. A denial without rationale
 * is stored as true under the permission's name in the "permission" preferences. After that, the
 * next check shows a dialog that sends the user to the app's settings instead of requesting again.
 * Dialog text is gathered with SplashActivityTest.allText.
 */
package com.talsavio.skouthouchi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	static final String PHONE = Manifest.permission.READ_PHONE_STATE;
	static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * The order matters: assertArrayEquals compares the requested array with this one element by
	 * element.
	 */
	static final String[] BOTH = { PHONE, STORAGE };

	PermissionActivity m_pAct;
	List<Integer> m_pEvents = new ArrayList<>();

	@Before
	public void setUp() {
		m_pAct = Robolectric.buildActivity(PermissionActivity.class).setup().get();
	}

	/**
	 * Idling runs anything the check posts to the main looper, such as the dialog or the request,
	 * before the asserts.
	 */
	void check(String[] pPermissions, int iMode) {
		m_pAct.OpenSettingWindowIfDenied(pPermissions, iMode, (iResult, pParam) -> m_pEvents.add(iResult));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String[] lastRequested() {
		ShadowActivity.PermissionsRequest pReq = shadowOf(m_pAct).getLastRequestedPermission();
		// Null means no permission request was made since the activity was built.
		return pReq == null ? null : pReq.requestedPermissions;
	}

	@Test
	public void requestWindowShowsTheDialogThenRequestsAndAGrantAllows() {
		check(BOTH, PermissionActivity.MODE_REQUEST_WINDOW);
		MaterialDialog pDialog = (MaterialDialog)ShadowDialog.getLatestDialog();
		String pText = SplashActivityTest.allText(pDialog.getCustomView());
		assertTrue(pText, pText.contains(m_pAct.getString(R.string.permission_phone)));
		assertTrue(pText, pText.contains(m_pAct.getString(R.string.permission_phone_sub)));
		// In this mode the explanatory dialog comes first; nothing is requested until its positive
		// button is pressed.
		assertNull(lastRequested());

		pDialog.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pDialog.isShowing());
		assertArrayEquals(BOTH, lastRequested());

		shadowOf(m_pAct.getApplication()).grantPermissions(BOTH);
		// Result codes 0 mean granted, so the single callback result is ALLOW.
		m_pAct.onRequestPermissionsResult(0, BOTH, new int[] { 0, 0 });
		assertEquals(List.of(PermissionActivity.ALLOW), m_pEvents);
		assertTrue(m_pAct.isPermissionGranted(BOTH));
	}

	@Test
	public void denialWithoutRationaleSendsTheNextCheckToTheSettingsDialog() {
		check(BOTH, PermissionActivity.MODE_REQUEST_WINDOW_NO_DIALOG);
		// The NO_DIALOG mode requests at once, with no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(BOTH, lastRequested());
		assertFalse(m_pAct.isPermissionGranted(BOTH));

		shadowOf(m_pAct.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		// A denial while rationale is still shown reports DENY but is not written to the
		// preferences.
		m_pAct.onRequestPermissionsResult(0, new String[] { STORAGE }, new int[] { -1 });
		SharedPreferences pPref = m_pAct.getSharedPreferences("permission", Activity.MODE_PRIVATE);
		assertFalse(pPref.contains(STORAGE));

		shadowOf(m_pAct.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
		shadowOf(m_pAct.getApplication()).grantPermissions(PHONE);
		// With rationale now off, the denied storage permission is written as true. The granted
		// phone permission is not written.
		m_pAct.onRequestPermissionsResult(0, BOTH, new int[] { 0, -1 });
		// an interrupted request comes back with empty arrays
		m_pAct.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertEquals(List.of(PermissionActivity.DENY, PermissionActivity.DENY, PermissionActivity.DENY), m_pEvents);
		assertTrue(pPref.getBoolean(STORAGE, false));
		assertFalse(pPref.contains(PHONE));

		// Only the remembered storage denial is left, so the dialog uses the plural message for a
		// count of 1 and lists storage but not phone.
		check(BOTH, PermissionActivity.MODE_REQUEST_WINDOW);
		MaterialDialog pDialog = (MaterialDialog)ShadowDialog.getLatestDialog();
		String pText = SplashActivityTest.allText(pDialog.getCustomView());
		assertTrue(pText, pText.contains(m_pAct.getResources().getQuantityString(R.plurals.permission_msg2, 1, 1)));
		assertTrue(pText, pText.contains(m_pAct.getString(R.string.permission_storage)));
		assertFalse(pText, pText.contains(m_pAct.getString(R.string.permission_phone)));
		pDialog.getActionButton(DialogAction.POSITIVE).performClick();
		// The positive button now opens the app's details in system settings.
		Intent pSettings = shadowOf(m_pAct).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pSettings.getAction());
	}

	@Test
	public void undeclaredPermissionsAreDroppedAndGrantedOnesAllowAtOnce() {
		String[] pCamera = { Manifest.permission.CAMERA };
		check(pCamera, PermissionActivity.MODE_REQUEST_WINDOW);
		// CAMERA counts as granted here without any grant being given.
		assertTrue(m_pAct.isPermissionGranted(pCamera));
		shadowOf(m_pAct.getApplication()).grantPermissions(BOTH);
		check(new String[] { Manifest.permission.CAMERA, PHONE, STORAGE }, PermissionActivity.MODE_REQUEST_WINDOW);
		assertEquals(List.of(PermissionActivity.ALLOW, PermissionActivity.ALLOW), m_pEvents);
		// Both checks report ALLOW at once, with no request and no dialog.
		assertNull(lastRequested());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
