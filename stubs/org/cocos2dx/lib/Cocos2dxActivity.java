package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine and the game are not part of this
 * project). It shows an empty game view and logs the results that the engine would hand to the
 * game under the tag "Cocos2dxActivity".
 */
public abstract class Cocos2dxActivity extends Activity {

	static private final String TAG = "Cocos2dxActivity";

	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setBackgroundColor(Color.BLACK);
		setContentView(mFrameLayout);
	}

	public void onProductsResult(int iCount) {
		Log.i(TAG, "onProductsResult " + iCount);
	}

	public void onPurchaseResult(int iResult, Map<String, String> pParam) {
		Log.i(TAG, "onPurchaseResult " + iResult + " " + pParam);
	}

	public void onVerifyResult(int iResult, Map<String, String> pParam) {
		Log.i(TAG, "onVerifyResult " + iResult + " " + pParam);
	}

	public abstract void showIndicater(String pTitle, String pMsg);

	public abstract void hideIndicater();
}
