/*
 * Builds the styled dialog at show time: the setters only record values, and show assembles
 * header, description and custom view into a MaterialDialog.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * Stand-in for the MaterialStyledDialogs library (not served by the registries): a dialog with a
 * coloured header that holds the title, the description below it and an optional custom view,
 * built with material-dialogs' MaterialDialog, which also gives it its buttons.
 */
public class MaterialStyledDialog {

	private final Context mContext;
	private final MaterialDialog.Builder mBuilder;
	private CharSequence mTitle;
	private CharSequence mDescription;
	private int mHeaderColorRes;
	private View mCustomView;
	private MaterialDialog mDialog;

	public MaterialStyledDialog(Context context) {
		mContext = context;
		mBuilder = new MaterialDialog.Builder(context);
	}

	/**
	 * Ignores the style in this stub, unlike the library, where it picks the header layout.
	 */
	public MaterialStyledDialog setStyle(Style style) {
		return this;
	}

	public MaterialStyledDialog setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	public MaterialStyledDialog setDescription(CharSequence description) {
		mDescription = description;
		return this;
	}

	/** Takes a colour resource id. */
	public MaterialStyledDialog setHeaderColor(int colorRes) {
		mHeaderColorRes = colorRes;
		return this;
	}

	public MaterialStyledDialog setCustomView(View view) {
		mCustomView = view;
		return this;
	}

	public MaterialStyledDialog setPositive(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
		mBuilder.positiveText(text).onPositive(callback);
		return this;
	}

	public MaterialStyledDialog setNegative(CharSequence text, MaterialDialog.SingleButtonCallback callback) {
		mBuilder.negativeText(text).onNegative(callback);
		return this;
	}

	public MaterialDialog show() {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				mContext.getResources().getDisplayMetrics());

		LinearLayout body = new LinearLayout(mContext);
		body.setOrientation(LinearLayout.VERTICAL);

		TextView header = new TextView(mContext);
		header.setText(mTitle);
		header.setTextColor(Color.WHITE);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		header.setPadding(pad, pad, pad, pad);
		header.setBackgroundColor(mContext.getResources().getColor(mHeaderColorRes));
		body.addView(header);

		TextView description = new TextView(mContext);
		description.setText(mDescription);
		description.setTextColor(Color.DKGRAY);
		description.setPadding(pad, pad, pad, 0);
		body.addView(description);

		if (mCustomView != null) {
			body.addView(mCustomView);
		}

		mDialog = mBuilder.customView(body, true).build();
		mDialog.show();
		return mDialog;
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
