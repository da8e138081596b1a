/*
 * Full-screen overlay that dims what is behind it, spins a centered progress wheel, and shows a
 * title above the wheel and a message below it. Every constructor builds the children through
 * InitSubViews, which leaves the overlay hidden. Show fills the texts and starts the wheel. Hide
 * stops the wheel, clears both texts and takes the overlay out of layout. Views beneath cannot be
 * tapped between Show and Hide.
 */
package com.talsavio.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

public class BusyIndicator extends RelativeLayout {

    static private final int ATTACH_MAX = 64;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SHOWBAR = 1;
    public static final int MODE_NOINDICATER = 2;

    protected Context m_pContext;
    protected ProgressWheel m_pProgress;
    protected TextView m_pTitleText;
    protected TextView m_pMsgText;

    public BusyIndicator(Context context) {
        super(context);
        InitSubViews(context);
    }

    public BusyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitSubViews(context);
    }

    public BusyIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitSubViews(context);
    }

    /**
     * Either text may be null, which leaves that line blank.
     */
    public void Show(String pTitle, String pMsg) {
        m_pTitleText.setText(pTitle);
        m_pMsgText.setText(pMsg);
        m_pProgress.spin();
        setVisibility(VISIBLE);
    }

    /**
     * Always returns true. GONE rather than INVISIBLE means the overlay takes no space and
     * receives no touches until the next Show.
     */
    public boolean Hide() {
        m_pProgress.stopSpinning();
        m_pTitleText.setText(null);
        m_pMsgText.setText(null);
        setVisibility(GONE);
        return true;
    }

    // Swallows all touches so views underneath stay blocked while busy
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * All sizes are dp values multiplied by display density. At density 2.0 the wheel box is 160
     * px, its radius 64 px, its bar 8 px and each text gap 24 px.
     */
    protected void InitSubViews(Context pContext) {

        m_pContext = pContext;

        setBackgroundColor(0xc0000000);

        int iMP = RelativeLayout.LayoutParams.MATCH_PARENT;
        int iWC = RelativeLayout.LayoutParams.WRAP_CONTENT;

        float fScale = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams pPrm;

        m_pProgress = new ProgressWheel(m_pContext);
        m_pProgress.setBarColor(0xff5588ff);
        m_pProgress.setBarWidth((int)(4 * fScale));
        m_pProgress.setCircleRadius((int)(32 * fScale));
        m_pProgress.setPadding(0, 0, 0, 0);
        int iSiz = (int)(80 * fScale);
        pPrm = new RelativeLayout.LayoutParams(iSiz, iSiz);
        pPrm.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The title's ABOVE rule and the message's BELOW rule both refer to id 1, so this id and
        // those rules must change together.
        m_pProgress.setId(1);
        addView(m_pProgress, pPrm);

        m_pTitleText = new TextView(m_pContext);
        m_pTitleText.setTextSize(22);
        m_pTitleText.setTextColor(Color.WHITE);
        m_pTitleText.setGravity(Gravity.CENTER);
        pPrm = new RelativeLayout.LayoutParams(iMP, iWC);
        pPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pPrm.addRule(RelativeLayout.ABOVE, 1);
        int iSp = (int)(12 * fScale);
        pPrm.setMargins(0, 0, 0, iSp);
        addView(m_pTitleText, pPrm);

        m_pMsgText = new TextView(m_pContext);
        m_pMsgText.setTextSize(16);
        m_pMsgText.setTextColor(Color.WHITE);
        m_pMsgText.setGravity(Gravity.CENTER);
        pPrm = new RelativeLayout.LayoutParams(iMP, iWC);
        pPrm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pPrm.addRule(RelativeLayout.BELOW, 1);
        pPrm.setMargins(0, iSp, 0, 0);
        addView(m_pMsgText, pPrm);

        // Starts hidden, so the overlay appears only after Show.
        setVisibility(GONE);
    }

}
