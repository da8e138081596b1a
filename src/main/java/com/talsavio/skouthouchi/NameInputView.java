/*
 * Shows a name prompt over the screen. Show scales the panel to the screen width, sets the message
 * and the hint, makes the view visible and then asks for the keyboard. The close button and the
 * Enter key both hide the keyboard and send event 0 with the typed text, or with the hint when
 * nothing was typed. Close only hides the view and reports nothing, so the listener is expected to
 * call it.
 */
package com.talsavio.skouthouchi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavio.util.CmUtility;
import com.talsavio.util.EffectButton;

public class NameInputView  extends RelativeLayout {
	protected Context m_pContext;
	protected  RelativeLayout m_pNameBase;
	protected TextView m_pMsgText;
	protected EditText m_pInputBox;
	protected CmUtility.CommonEventListener m_pListener;

	public NameInputView(Context pContext) {
		super(pContext);
		InitSubViews(pContext);
	}
	
	public void Show(String pDef, String pMsg, CmUtility.CommonEventListener pListener){
		DisplayMetrics pMtx = getContext().getResources().getDisplayMetrics();	
		// The panel is laid out for a 360 dp width. 1440 px at density 3.0 gives 1440/1080 = 1.33,
		// and 1080 px gives 1.0.
		float fScale = ((float)(pMtx.widthPixels))/(360f * pMtx.density);
		m_pNameBase.setScaleX(fScale);
		m_pNameBase.setScaleY(fScale);
		m_pListener = pListener;
		m_pMsgText.setText(pMsg);
		m_pInputBox.setHint(pDef);
		setVisibility(View.VISIBLE);
		SetEditFocus();
	}
		
	public void Close() {
		setVisibility(View.GONE);
	}
	
	public void SetEditFocus() {
		// The Handler is bound to the calling thread, so the keyboard request runs on that thread
		// 500 ms after Show.
		Handler pHandler = new Handler();
		pHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowScreenKeyboard();
			}
		}, 500);
	}
	
	//internal function
	protected void InitSubViews(Context pContext) {
		m_pContext = pContext;
		LayoutInflater pIf = (LayoutInflater)(pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final View pLayout = pIf.inflate(R.layout.nameinputview, this);
		m_pNameBase = (RelativeLayout)pLayout.findViewById(R.id.name_base);
		EffectButton pBtn = (EffectButton)pLayout.findViewById(R.id.close_btn);
		pBtn.setImageResource(R.drawable.pb_close);
		pBtn.setPadding(0);
		pBtn.setPressedColor(0x80303030);
		pBtn.setCornerRadius(16f);
		// This button submits the name rather than cancelling. Nothing happens if no listener is
		// set.
		pBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_pListener != null) {
					HideScreenKeyboard();
					String pText = m_pInputBox.getText().toString();
					if (pText.length() <= 0) {
						pText = m_pInputBox.getHint().toString();
					}
					m_pListener.onEvent(0, pText);
				}
			}	
		});
		m_pMsgText = (TextView)pLayout.findViewById(R.id.msg_text);
		m_pInputBox = (EditText)pLayout.findViewById(R.id.name_edit);
		m_pInputBox.setFocusable(true);
		m_pInputBox.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down Enter submits, so one press sends one event.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						if (m_pListener != null) {
							HideScreenKeyboard();
							String pText = m_pInputBox.getText().toString();
							if (pText.length() <= 0) {
								pText = m_pInputBox.getHint().toString();
							}
							m_pListener.onEvent(0, pText);
						}
					}
				}
				// Returning false lets the EditText also handle the key itself.
				return false;
			}
		});
	}
	
	public void ShowScreenKeyboard() {
		m_pInputBox.requestFocus();
		InputMethodManager pMngr = (InputMethodManager)(m_pContext
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		pMngr.showSoftInput(m_pInputBox, 0);
	}

	protected void HideScreenKeyboard(){
		// m_pContext must be an Activity. The keyboard is hidden for whichever view currently has
		// focus.
		Activity pRoot = (Activity)m_pContext;
		View pAct = pRoot.getCurrentFocus();
		if (pAct != null){
			InputMethodManager pImm = (InputMethodManager)(pRoot
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			pImm.hideSoftInputFromWindow(pAct.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
