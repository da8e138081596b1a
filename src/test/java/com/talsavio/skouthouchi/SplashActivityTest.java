/*
 * Launches SplashActivity and walks its first-run path: a dialog naming the app and both missing
 * permissions opens the app's details in system settings. When the activity comes back from
 * settings with the permissions now granted, it starts AppActivity after a delay and finishes
 * itself. allText, used here and by PermissionActivityTest, gathers the text of every TextView
 * under a view so tests can search dialog content.
 */
package com.talsavio.skouthouchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launchAsksForSettingsThenStartsTheGameOnceGranted() {
		ActivityController<SplashActivity> pCtrl = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity pSplash = pCtrl.get();

		MaterialDialog pDialog = (MaterialDialog)ShadowDialog.getLatestDialog();
		assertTrue(pDialog.isShowing());
		String pText = allText(pDialog.getCustomView());
		// The app name appears inside the 「」 corner brackets in the dialog text.
		assertTrue(pText, pText.contains("「" + pSplash.getString(R.string.app_name) + "」"));
		assertTrue(pText, pText.contains(pSplash.getString(R.string.permission_phone)));
		assertTrue(pText, pText.contains(pSplash.getString(R.string.permission_storage)));

		pDialog.getActionButton(DialogAction.POSITIVE).performClick();
		ShadowActivity pShadow = shadowOf(pSplash);
		Intent pSettings = pShadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pSettings.getAction());
		// The settings intent targets this app by its package: URI.
		assertEquals("package:" + pSplash.getPackageName(), pSettings.getDataString());

		shadowOf(pSplash.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The result comes back as RESULT_CANCELED with no data. The test expects the grants made
		// just before to let the game start.
		pShadow.receiveResult(pSettings, Activity.RESULT_CANCELED, null);

		// Nothing is started by 1700 ms; by 1900 ms AppActivity has started, so the delay lies
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertNull(pShadow.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent pNext = pShadow.getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), pNext.getComponent().getClassName());
		assertTrue(pSplash.isFinishing());
	}

	/**
	 * Walks the tree depth first, putting each TextView's text in order followed by a newline. A
	 * view that is neither a TextView nor a ViewGroup adds nothing.
	 */
	static String allText(View pView) {
		StringBuilder pSb = new StringBuilder();
		if (pView instanceof TextView) {
			pSb.append(((TextView)pView).getText()).append('\n');
		}
		if (pView instanceof ViewGroup) {
			for (int ix = 0; ix < ((ViewGroup)pView).getChildCount(); ix++) {
				pSb.append(allText(((ViewGroup)pView).getChildAt(ix)));
			}
		}
		return pSb.toString();
	}
}
