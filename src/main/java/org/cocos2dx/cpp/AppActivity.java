package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talsavio.skouthouchi.AppGlobal;
import com.talsavio.util.CommonAlert;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: attaches itself to AppGlobal, hands it the activity results and shows
 * the busy indicator on its content view for it.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppGlobal)getApplication()).Attatch(this);
	}

	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent pData) {
		super.onActivityResult(iRequestCode, iResultCode, pData);
		((AppGlobal)getApplication()).HandleActivityResult(iRequestCode, iResultCode, pData);
	}

	@Override
	public void showIndicater(String pTitle, String pMsg) {
		CommonAlert.ShowBusyIndicater(this, (ViewGroup)findViewById(android.R.id.content), pTitle, pMsg);
	}

	@Override
	public void hideIndicater() {
		CommonAlert.HideBusyIndicater((ViewGroup)findViewById(android.R.id.content));
	}
}
