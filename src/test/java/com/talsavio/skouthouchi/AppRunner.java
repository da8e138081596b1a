/*
 * Launches the app the way a phone does and records each screen in turn. It starts SplashActivity
 * with the launcher intent and shows its permission dialog. It simulates a trip to system settings
 * where the permissions are granted, then advances the clock until the splash starts the next
 * activity, and finally shows the game activity. For each screen, the text is printed and a PNG
 * drawn from its view is written.
 */
package com.talsavio.skouthouchi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a phone does (README: "Start the app"). Robolectric is the device; this
 * runner only plays the host's part: the user in the system settings screen and the passing clock.
 * It prints what each screen shows and writes a screenshot of each under target/screens/.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void start() throws Exception {
		Application pApp = (Application)org.robolectric.RuntimeEnvironment.getApplication();
		Intent pLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pApp.getPackageName());
		// Resolves the manifest's launcher activity, so the intent carries the component a
		// launcher would use; get(0) needs at least one match.
		ResolveInfo pInfo = pApp.getPackageManager().queryIntentActivities(pLaunch, 0).get(0);
		pLaunch.setClassName(pInfo.activityInfo.packageName, pInfo.activityInfo.name);
		Activity pSplash = Robolectric.buildActivity(SplashActivity.class, pLaunch).setup().get();
		Screen("1-splash", pSplash.getWindow().getDecorView(), pSplash.getClass().getSimpleName() + " (the splash image, under the dialog)");

		// The cast requires the latest dialog to be the splash's MaterialDialog.
		MaterialDialog pDialog = (MaterialDialog)ShadowDialog.getLatestDialog();
		Screen("2-permission-dialog", pDialog.getWindow().getDecorView(), "permission dialog");

		// The positive button starts the settings screen, which is captured below as the next
		// started activity.
		pDialog.getActionButton(DialogAction.POSITIVE).performClick();
		Intent pSettings = shadowOf(pSplash).getNextStartedActivity();
		System.out.println("== system settings: " + pSettings.getAction() + " " + pSettings.getDataString());
		System.out.println("   (the user grants the phone and storage permissions and comes back)");
		// Permissions are granted before the result arrives, so the splash sees them when it
		// checks on return.
		shadowOf(pApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The settings screen comes back with RESULT_CANCELED and no data.
		shadowOf(pSplash).receiveResult(pSettings, Activity.RESULT_CANCELED, null);

		// 1800 ms of looper time must cover the splash's delay, or no next activity is started and
		// pMain is null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		Intent pMain = shadowOf(pSplash).getNextStartedActivity();
		System.out.println("== splash finishing: " + pSplash.isFinishing() + ", next: " + pMain.getComponent().getClassName());
		Activity pGame = Robolectric.buildActivity(org.cocos2dx.cpp.AppActivity.class, pMain).setup().get();
		Screen("3-game", pGame.getWindow().getDecorView(), pGame.getClass().getSimpleName() + " (the engine's game view is a stand-in)");
	}

	static void Screen(String pName, View pView, String pTitle) throws Exception {
		// Idling first runs pending layout, so the view has its size and content.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + pTitle + ":");
		// The (?m)^ pattern inserts three spaces at the start of every line, indenting the text
		// under its title.
		System.out.println(SplashActivityTest.allText(pView).trim().replaceAll("(?m)^", "   "));
		// createBitmap needs a non-zero width and height, so the view must already be laid out.
		Bitmap pBmp = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), Bitmap.Config.ARGB_8888);
		pView.draw(new Canvas(pBmp));
		File pFile = new File("target/screens/" + pName + ".png");
		pFile.getParentFile().mkdirs();
		try (FileOutputStream pOs = new FileOutputStream(pFile)) {
			// PNG is lossless, so the quality value 100 has no effect.
			pBmp.compress(Bitmap.CompressFormat.PNG, 100, pOs);
		}
		System.out.println("   screenshot: " + pFile.getPath());
	}
}
