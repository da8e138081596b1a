/*
 * A ListView that lets its content be pulled past the top or bottom edge by a set number of
 * pixels, vertically only, and reports each overscroll position to an optional listener.
 * onOverScrolled also records whether the list is pulled more than 10 pixels past the top, and
 * CanScrollUp exposes that. setPressedColor builds a row selector that shows a solid color while a
 * row is pressed.
 */
package com.talsavio.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ListView;

public class OverScrollListView extends ListView
{

    /**
     * Zero until SetOverScrollPixcels is called, so no overscroll distance is allowed by default.
     */
    protected int     m_iOverPixcels;
    protected boolean m_bfScrollUp;

    protected CmUtility.CommonEventListener m_pListener = null;

    protected int     m_iPressedColor;

    public OverScrollListView(Context context)
    {
        super(context);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
    public OverScrollListView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
    public OverScrollListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    public void SetOverScrollPixcels(int iVal)
    {
        m_iOverPixcels = iVal;
    }
    public boolean CanScrollUp()
    {
        return !m_bfScrollUp;
    }

    public void setOnOverScrolledListener(CmUtility.CommonEventListener pList)
    {
        m_pListener = pList;
    }

    public void setPressedColor(int iVal)
    {
        m_iPressedColor = iVal;
        SetBackgroundSelector();
    }

    protected void SetBackgroundSelector()
    {
            GradientDrawable pImg1 = new GradientDrawable();

            // Zero counts as unset and is replaced in the field by a half-transparent gray.
            if (m_iPressedColor == 0)
                m_iPressedColor = 0x80404040;

            pImg1.setColor(m_iPressedColor);
            pImg1.setShape(GradientDrawable.RECTANGLE);
            pImg1.setStroke(0, 0);


            GradientDrawable pImg2 = new GradientDrawable();

            pImg2.setColor(0);
            pImg2.setShape(GradientDrawable.RECTANGLE);
            pImg2.setStroke(0, 0);

            StateListDrawable pSts = new StateListDrawable();

            // The pressed state must be added before WILD_CARD, because the first matching entry
            // wins and WILD_CARD matches every state.
            pSts.addState(new int[]{android.R.attr.state_pressed}, pImg1);
            pSts.addState(StateSet.WILD_CARD, pImg2);

            setSelector(pSts);
    }

    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY
            , int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        // Zeroes every horizontal argument and substitutes m_iOverPixcels as the vertical limit;
        // with 120, the list can travel up to 120 px beyond either end.
        return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, m_iOverPixcels, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX,int scrollY, boolean clampedX, boolean clampedY)
    {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Pulling past the top gives a negative scrollY: -25 sets the flag, while -5 or any bottom
        // overscroll clears it.
        m_bfScrollUp = scrollY < -10;
        if (m_pListener != null)
            m_pListener.onEvent(scrollY,null);
    }

}
