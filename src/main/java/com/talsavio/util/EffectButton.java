/*
 * Builds an image button whose background is a bitmap made from an image resource, a string drawn
 * in white, or both, and whose foreground is a state overlay that tints the button when pressed or
 * disabled. Each resource setter stores its values and calls SetEffectDrawable, which rebuilds
 * both layers from the fields. Padding, pressed color, gravity and left margin are read only
 * there, so they must be set before a resource setter to take effect.
 */
package com.talsavio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public class EffectButton extends ImageButton
{
	/**
	 * Bit flags that can be combined, such as top with left; center is the absence of any flag.
	 * Top wins over bottom and left over right.
	 */
	public static int GRAVITY_CENTER = 0x00;
	public static int GRAVITY_TOP    = 0x01;
	public static int GRAVITY_BOTTOM = 0x02;
	public static int GRAVITY_LEFT   = 0x04;
	public static int GRAVITY_RIGHT  = 0x08;



	protected Context m_pContext;

	protected int m_iTextId;
	protected int m_iImageId;
	protected int m_iImgWidth;
	protected int m_iImgHeight;

	protected int m_iPadding;
	protected float m_fTextSize;
	protected float m_fRadius;
	protected int m_iPressedColor;

	protected int m_iTextGravity;
	protected int m_iMgnLeft = 0;




	public EffectButton(Context context)
	{
		super(context);
		InitSubViews(context);
	}

	public EffectButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitSubViews(context);
	}

	public EffectButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitSubViews(context);
	}

	public void setPadding(int iVal)
	{
		m_iPadding = iVal;
		// The stored padding also becomes the background inset at the next rebuild.
		super.setPadding(m_iPadding, m_iPadding, m_iPadding, m_iPadding);
	}

	public void setCornerRadius(float fVal)
	{
		m_fRadius = fVal;
		SetEffectDrawable();
	}

	public void setPressedColor(int iVal)
	{
		m_iPressedColor = iVal;
	}

	public void setTextGravity(int iVal)
	{
		m_iTextGravity = iVal;
	}
	public void setTextMarginLeft(int iVal)
	{
		Resources pRes = m_pContext.getResources();
		m_iMgnLeft = (int) (iVal * pRes.getDisplayMetrics().density);
	}

	@Override
	public void setImageResource(int iResid)
	{
		// Clearing the text id sends the next rebuild down the image-only path.
		m_iImageId = iResid;
		m_iTextId = 0;

		SetEffectDrawable();
	}

	/**
	 * Width and height are in dp and are ignored while an image id is set, since the image's pixel
	 * size is used then; fSize is the text height as a fraction of the bitmap height.
	 */
	public void setTextResource(int iResid, int iWidth, int iHeight, float fSize)
	{
		m_iTextId = iResid;
		m_iImgWidth = iWidth;
		m_iImgHeight = iHeight;
		m_fTextSize = fSize;

		SetEffectDrawable();
	}

	public void setBothResource(int iImage, int iText, float fSize)
	{
		m_iImageId = iImage;
		m_iTextId = iText;
		m_fTextSize = fSize;

		SetEffectDrawable();
	}




	protected void InitSubViews(Context pContext)
	{
		this.m_pContext = pContext;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
	}

	protected void SetEffectDrawable()
	{
		Resources pRes = this.getResources();
		float fScl = pRes.getDisplayMetrics().density;
		int iP = m_iPadding;

		BitmapDrawable pImg;

		if (m_iTextId != 0)
		{
			Bitmap pBmp = null;
			int iH,iW;

			if (m_iImageId != 0)
			{
				// The resource must be a bitmap drawable, or the cast fails.
				BitmapDrawable pSrc = (BitmapDrawable)pRes.getDrawable(m_iImageId);
				pBmp = pSrc.getBitmap();
				iH = pBmp.getHeight();
				iW = pBmp.getWidth();
			}
			else
			{
				// Defaults of 120 by 60 dp give a 240 by 120 pixel bitmap at density 2.
				if (m_iImgWidth == 0) m_iImgWidth = 120;
				if (m_iImgHeight == 0) m_iImgHeight = 60;
				iH = (int)(m_iImgHeight * fScl);
				iW = (int)(m_iImgWidth * fScl);
			}

			Bitmap pOut = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
			Rect pDes = new Rect(0, 0, iW, iH);
			Canvas pCanvas = new Canvas(pOut);

			if (pBmp != null)
			{
				pCanvas.drawBitmap(pBmp, pDes, pDes, null);
			}

			if (m_pContext == null)
				m_pContext = this.getContext();
			String pText = m_pContext.getString(m_iTextId);

			Paint pPnt = new Paint();
			pPnt.setAntiAlias(true);
			pPnt.setColor(Color.WHITE);

			// For a 120 pixel bitmap and fSize 0.4 the text is 48 pixels high, with a 12 pixel
			// edge margin fS.
			float fT = iH * m_fTextSize;
			float fS = iH * 0.1F;
			float fX,fY;
			float fW;

			pPnt.setTextSize(fT);

			fW = pPnt.measureText(pText);
			Paint.FontMetrics pMet = pPnt.getFontMetrics();
			// Ascent is negative, so the top case puts glyph tops fS below the edge; the center
			// case centers ascent to descent, e.g. ascent -44 and descent 12 give baseline (120 +
			// 32) / 2 = 76.
			if ((m_iTextGravity & GRAVITY_TOP) != 0)
				fY = fS - pMet.ascent;
			else if ((m_iTextGravity & GRAVITY_BOTTOM) != 0)
				fY = iH - fS - pMet.descent;
			else
				fY = (iH - (pMet.ascent + pMet.descent)) * 0.5F;

			// Text width plus 10 percent; if wider than the bitmap, the text is drawn on a wider
			// scratch bitmap and scaled down, squeezing it: 300 pixels of text on 240 gives a 330
			// pixel scratch scaled by about 0.73. The left margin applies only when the text fits.
			int iTw = (int)(fW * 1.1F); // X space
			if (iTw > iW)
			{
				Bitmap pTmpB = Bitmap.createBitmap(iTw, iH, Bitmap.Config.ARGB_8888);
				Canvas pTmpC = new Canvas(pTmpB);

				if ((m_iTextGravity & GRAVITY_LEFT) != 0)
					fX = fS;
				else if ((m_iTextGravity & GRAVITY_RIGHT) != 0)
					fX = iTw - fW - fS;
				else
					fX = (iTw - fW) * 0.5F;

				pTmpC.drawText(pText, fX,fY, pPnt);

				Rect pSrc = new Rect(0,0, iTw, iH);
				pCanvas.drawBitmap(pTmpB, pSrc,pDes, null);
			}
			else
			{
				if ((m_iTextGravity & GRAVITY_LEFT) != 0) {
					fX = fS + m_iMgnLeft;
				}
				else if ((m_iTextGravity & GRAVITY_RIGHT) != 0) {
					fX = iW - fW - fS;
				}
				else {
					fX = (iW - fW) * 0.5F;
				}

				pCanvas.drawText(pText, fX,fY, pPnt);
			}

			pImg = new BitmapDrawable(pRes, pOut);
		}
		else
		{
			if (m_iImageId == 0)
			{
				// With neither text nor image a blank transparent 90 by 60 bitmap still gives a
				// background.
				Bitmap pOut = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
				pImg = new BitmapDrawable(pRes, pOut);
			}
			else
			{
				pImg = (BitmapDrawable)pRes.getDrawable(m_iImageId);
			}
		}

		InsetDrawable pBg = new InsetDrawable(pImg, iP, iP, iP, iP);

		// setBackground exists only from Jelly Bean on, so older releases use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackgroundDrawable(pBg);
		}
		else
		{
			setBackground(pBg);
		}


		GradientDrawable pImg1 = new GradientDrawable();
		// Default pressed tint is half-transparent dark grey; disabled is half-transparent black
		// and the normal state fully transparent.
		if (m_iPressedColor == 0) m_iPressedColor = 0x80404040;
		pImg1.setColor(m_iPressedColor);
		pImg1.setShape(GradientDrawable.RECTANGLE);
		pImg1.setStroke(0, 0);
		pImg1.setCornerRadius(m_fRadius * fScl);

		GradientDrawable pImg2 = new GradientDrawable();
		pImg2.setColor(0x00000000);
		pImg2.setShape(GradientDrawable.RECTANGLE);
		pImg2.setStroke(0, 0);
		pImg2.setCornerRadius(m_fRadius * fScl);

		GradientDrawable pImg3 = new GradientDrawable();
		pImg3.setColor(0x80000000);
		pImg3.setShape(GradientDrawable.RECTANGLE);
		pImg3.setStroke(0, 0);
		pImg3.setCornerRadius(m_fRadius * fScl);

		// The first matching state wins, so pressed is checked before disabled and the wildcard
		// must stay last.
		StateListDrawable pSts = new StateListDrawable();
		pSts.addState(new int[]{android.R.attr.state_pressed}, pImg1);
		pSts.addState(new int[]{-android.R.attr.state_enabled}, pImg3);
		pSts.addState(StateSet.WILD_CARD, pImg2);

		InsetDrawable pFg = new InsetDrawable(pSts, 0, 0, 0, 0);
		setImageDrawable(pFg);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
}
