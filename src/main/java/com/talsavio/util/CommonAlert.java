/*
 * Shows Material-styled confirm and notify dialogs, and attaches or removes a full-size busy
 * overlay inside a view group. The short dialog overloads pass no custom view and the header color
 * stored by SetAlertHeaderColor, so that setter should run first; until then the color is 0.
 * Button presses reach the optional listener as an integer code with a null second argument.
 */
package com.talsavio.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class CommonAlert
{
	/**
	 * Shared by every call of the short dialog overloads.
	 */
	static private int m_iHeaderColorId;

	static public void SetAlertHeaderColor(int iResId)
	{
		m_iHeaderColorId = iResId;
	}

	static public void ShowConfirmAlert(Activity pActivity, String pTitle, String pMsg, final CmUtility.CommonEventListener pListener)
	{
		ShowConfirmAlert(pActivity, pTitle, pMsg, null, m_iHeaderColorId, pListener);
	}

	static public void ShowNotifyAlert(Activity pActivity, String pTitle, String pMsg, final CmUtility.CommonEventListener pListener)
	{
		ShowNotifyAlert(pActivity, pTitle, pMsg, null, m_iHeaderColorId, pListener);
	}




	static public void ShowConfirmAlert(Activity pActivity, String pTitle, String pMsg, View pView, int iColorId, final CmUtility.CommonEventListener pListener)
	{
		// A null title becomes "!" and a null message an empty description, so the dialog never
		// gets null text.
		String sTitle = (pTitle == null) ? "!" : pTitle;
		String sMsg = (pMsg == null) ? "" : pMsg;

		MaterialStyledDialog pAlert = new MaterialStyledDialog(pActivity);
		pAlert.setStyle(Style.HEADER_WITH_TITLE);
		pAlert.setTitle(sTitle);
		pAlert.setDescription(sMsg);
		pAlert.setHeaderColor(iColorId);
		if (pView != null)
			pAlert.setCustomView(pView);

		// OK reports code 1 and CANCEL code 0, so one listener can tell the buttons apart; with a
		// null listener the buttons report nothing.
		pAlert.setPositive("OK", new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				if (pListener != null)
					pListener.onEvent(1, null);
			}
		});
		pAlert.setNegative("CANCEL", new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				if (pListener != null)
					pListener.onEvent(0, null);
			}
		});

		pAlert.show();
	}

	static public void ShowNotifyAlert(Activity pActivity, String pTitle, String pMsg, View pView, int iColorId, final CmUtility.CommonEventListener pListener)
	{
		String sTitle = (pTitle == null) ? "!" : pTitle;
		String sMsg = (pMsg == null) ? "" : pMsg;

		MaterialStyledDialog pAlert = new MaterialStyledDialog(pActivity);
		pAlert.setStyle(Style.HEADER_WITH_TITLE);
		pAlert.setTitle(sTitle);
		pAlert.setDescription(sMsg);
		pAlert.setHeaderColor(iColorId);
		if (pView != null)
			pAlert.setCustomView(pView);

		// Only the OK button exists here, and it reports code 1 as in the confirm dialog.
		pAlert.setPositive("OK", new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				if (pListener != null)
					pListener.onEvent(1, null);
			}
		});

		pAlert.show();
	}

	/**
	 * Searches only the direct children of pParent and returns the first BusyIndicator, or null;
	 * nested indicators are not found.
	 */
	static public BusyIndicator FindBusyIndicater(ViewGroup pParent)
	{
		int iCnt = pParent.getChildCount();
		for (int ix=0; ix<iCnt; ix++)
		{
			View pChild = pParent.getChildAt(ix);
			if (pChild instanceof BusyIndicator)
			{
				return (BusyIndicator)pChild;
			}
		}

		return null;
	}

	static public void ShowBusyIndicater(Context pContext, ViewGroup pParent, String pTitle, String pMsg)
	{
		// One overlay per parent: if one is already attached this call does nothing, so a new
		// title and message are not shown.
		BusyIndicator pIndicater = FindBusyIndicater(pParent);
		if (pIndicater == null)
		{
			pIndicater = new BusyIndicator(pContext);
			// MATCH_PARENT both ways makes the overlay cover the parent; RelativeLayout parameters
			// are used whatever the parent's type.
			int iMP = RelativeLayout.LayoutParams.MATCH_PARENT;
			RelativeLayout.LayoutParams pParm = new RelativeLayout.LayoutParams(iMP, iMP);

			pParent.addView(pIndicater, pParm);

			pIndicater.Show(pTitle, pMsg);
		}
	}

	static public void HideBusyIndicater(ViewGroup pParent)
	{
		BusyIndicator pIndicater = FindBusyIndicater(pParent);
		if (pIndicater != null)
		{
			// Hide runs before the view is detached; with no overlay attached the call does
			// nothing.
			pIndicater.Hide();
			pParent.removeView(pIndicater);
		}
	}
}
