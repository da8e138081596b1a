/*
 * Shows a web page in a full-size overlay that slides up from the bottom of a parent view and
 * slides back down when closed. It reports the start of loading, the end of loading and the close
 * through one listener. Open attaches the view, starts the load and starts the slide. The
 * WebViewClient then sends each navigation by scheme: a set native scheme or "market" closes with
 * a result, http and file links go to OnOverrideUrlLoading, and other schemes are launched as
 * intents. Every close path destroys the WebView and detaches the view, and the WebView is not
 * created again.
 */
package com.talsavio.skouthouchi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talsavio.util.CmUtility;
import com.talsavio.util.EffectButton;
import com.talsavio.util.LogWrapper;

import java.net.URL;
import java.util.Map;

public class BrowserView extends RelativeLayout {
	/**
	 * Event codes given to the listener: start from Open, end after a page finishes or fails, and
	 * closed together with m_pResult.
	 */
	final static public int BROWSER_START_LOADING =	1;
	final static public int BROWSER_END_LOADING	=	2;
	final static public int BROWSER_CLOSED =	3;
	protected Context m_pContext;
	protected ViewGroup m_pParent;
	protected WebView m_pWebView;
	protected EffectButton m_pCloseBtn;
	/**
	 * Set by every close path. Close returns early while it is set, so a second tap does not start
	 * a second slide or teardown.
	 */
	protected boolean m_bfClose;
	protected boolean m_bfBtnInhibit;
	protected boolean m_bfNoAdAdjust;
	protected String m_pStartUrl;
	protected String m_pStartHost;
	/**
	 * 0 sends links to another domain to the system browser. Any other value lets the WebView load
	 * them in place.
	 */
	protected int m_iLinkMode;
	protected String m_pClosePage;
	protected String m_pFinishPage;
	protected String m_pNativeScheme;
	protected CmUtility.CommonEventListener m_pOnEventListener;
	/**
	 * Stays null unless a native-scheme link stored the rest of its URL. It is delivered with
	 * BROWSER_CLOSED.
	 */
	protected Object m_pResult;
	protected float m_fScale;
	protected Handler m_pHandler;
	/**
	 * Slide settings set by Open. Closing runs the slide from m_fEnd back to m_fStart. A null
	 * m_pProperty means there is no slide, so the close happens at once.
	 */
	protected float m_fStart;
	protected float m_fEnd;
	protected int m_iDulation;
	protected String m_pProperty;
	protected int m_iBasW;
	protected int m_iBasH;
	protected Map<String,String> m_pHeaderParams;

	public BrowserView(Context context) {
		super(context);
		InitSubViews(context);
	}
	
	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitSubViews(context);
	}

	public BrowserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitSubViews(context);
	}

	public void setClosePage(String pPhp) {
		m_pClosePage = pPhp;
	}
	
	public void setFinishPage(String pPhp) {
		m_pFinishPage = pPhp;
	}
	
	public void SetType(int iMode) {
		m_iLinkMode = iMode;
	}

	public void setHeaderParams(Map<String,String> pParams) {
		m_pHeaderParams = pParams;
	}
	
	public void Open(ViewGroup pParent, String pUrl, CmUtility.CommonEventListener pListener) {
		m_pParent = pParent;
		m_pOnEventListener = pListener;
		m_bfClose = false;
		RelativeLayout.LayoutParams pParm =
				new LayoutParams(	LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_pParent.addView(this, pParm);
		// The parent size must already be laid out. With a parent 1920 px high, translationY runs
		// from 1920 to 0 in 200 ms. A parent that has not been measured gives 0, so no slide is
		// seen.
		m_iBasW = pParent.getWidth();
		m_iBasH = pParent.getHeight();
		m_fEnd = 0f;
		m_iDulation = 200;
		m_fStart = m_iBasH;
		m_pProperty = "translationY";
		setTranslationY(m_fStart);
		setTranslationX(0f);
		// Kept hidden until onPageFinished shows it, so a half-loaded page is never seen.
		m_pWebView.setVisibility(View.INVISIBLE);
		m_pStartUrl = pUrl;
		// This host is the base for every later IsSameDomain check.
		m_pStartHost = GetHostInUrl(pUrl);
		if (m_pHeaderParams != null) {
			m_pWebView.loadUrl(pUrl, m_pHeaderParams);
		} else {
			m_pWebView.loadUrl(pUrl);
		}
		// WebView timers are shared by all WebViews in the process, so this restores them if they
		// were paused elsewhere.
		m_pWebView.resumeTimers();
		if (m_pOnEventListener != null) {
			m_pOnEventListener.onEvent(BROWSER_START_LOADING, null);
		}
		ObjectAnimator pAnim = ObjectAnimator.ofFloat(this, m_pProperty, m_fStart, m_fEnd);
		pAnim.setDuration(m_iDulation);
		pAnim.setInterpolator(new LinearInterpolator());
		pAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		pAnim.start();
	}

	public void Reload() {
		if (m_pWebView != null) {
			m_pWebView.reload();
		}
	}
	
	/**
	 * After the slide down ends, the listener gets BROWSER_CLOSED first. Only then are the
	 * children removed, the WebView destroyed and the view detached.
	 */
	public void Close() {
		if (m_bfClose) {
			return;
		}
		if (m_pProperty != null) {
			m_bfClose = true;
			ObjectAnimator pAnim = ObjectAnimator.ofFloat(this, m_pProperty, m_fEnd, m_fStart);
			pAnim.setDuration(m_iDulation);
			pAnim.setInterpolator(new LinearInterpolator());
			pAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (m_pOnEventListener != null) {
						m_pOnEventListener.onEvent(BROWSER_CLOSED, m_pResult);
					}
					removeAllViews();
					m_pWebView.destroy();
					m_pParent.removeView(BrowserView.this);
				}
			});
			pAnim.start();
		} else {
			CloseImmediate();
		}
	}

	/**
	 * Works like Close but reports to the given listener instead of the stored one. It does not
	 * check m_bfClose, so it runs even while another close is in progress.
	 */
	public void CloseWithCompletion(final CmUtility.CommonEventListener pListener) {
		m_bfClose = true;
		if (m_pProperty != null) {
			ObjectAnimator pAnim = ObjectAnimator.ofFloat(this, m_pProperty, m_fEnd, m_fStart);
			pAnim.setDuration(m_iDulation);
			pAnim.setInterpolator(new LinearInterpolator());
			pAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (pListener != null) {
						pListener.onEvent(BROWSER_CLOSED, m_pResult);
					}
					removeAllViews();
					m_pWebView.destroy();
					m_pParent.removeView(BrowserView.this);
				}
			});
			pAnim.start();
		} else {
			if (pListener != null) {
				pListener.onEvent(BROWSER_CLOSED, m_pResult);
			}
			removeAllViews();
			m_pWebView.destroy();
			m_pParent.removeView(BrowserView.this);
		}
	}
	
	/**
	 * Reports and tears down with no slide. Because m_bfClose is set, any later Close returns at
	 * once.
	 */
	public void CloseImmediate() {
		m_bfClose = true;
		m_pProperty =null;
		if (m_pOnEventListener != null) {
			m_pOnEventListener.onEvent(BROWSER_CLOSED, m_pResult);
		}
		removeAllViews();
		m_pWebView.destroy();
		m_pParent.removeView(BrowserView.this);
	}
	
	/**
	 * Takes every touch that reaches the overlay itself, so touches do not fall through to views
	 * beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	//================= internal sub functions ===============================
	protected void InitSubViews(Context pContext) {
		m_pContext = pContext;
		m_pHandler = new Handler();
		setClipChildren(false);

		Resources pRes = getResources();
		DisplayMetrics pMtx = pRes.getDisplayMetrics();	
		// Density converts dp to px. At 3.0, the 16 dp top margin becomes 48 px and the 36 dp
		// button becomes 108 px.
		m_fScale = pMtx.density;
		
		m_pWebView = new WebView(m_pContext);
		m_pWebView.setBackgroundColor(0);
		m_pWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		m_pWebView.setVerticalScrollbarOverlay(true);

		WebSettings pSetting = m_pWebView.getSettings();
		pSetting.setJavaScriptEnabled(true);
		// m_pWebViewClient is a field initializer. It runs after super() returns and before this
		// call, so it is already non-null here.
		m_pWebView.setWebViewClient(m_pWebViewClient);
		RelativeLayout.LayoutParams pPrm1 =
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int iT = (int)(16.0f*m_fScale); 
		pPrm1.setMargins(0, iT, 0, 0);
		addView(m_pWebView, pPrm1);

		m_pCloseBtn = new EffectButton(m_pContext);
		m_pCloseBtn.setImageResource(R.drawable.close_button);
		m_pCloseBtn.setPadding(0);
		m_pCloseBtn.setPressedColor(0x80303030);
		m_pCloseBtn.setCornerRadius(16f);
		m_pCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Close();
			}
		});
		int iS = (int)(36.0f*m_fScale); 
		RelativeLayout.LayoutParams pPrm2 =
				new LayoutParams(iS, iS);
		pPrm2.addRule(ALIGN_PARENT_RIGHT, TRUE);
		pPrm2.addRule(ALIGN_PARENT_TOP, TRUE);
		addView(m_pCloseBtn, pPrm2);
	}


	private WebViewClient m_pWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView pWeb, String pUrl) {
			boolean bfRet = false;
			// Only the first "://" splits the URL. A URL with no "://", such as "about:blank",
			// returns false and loads in the WebView.
			String[] pElm1 = pUrl.split("://", 2);
			if (pElm1.length == 2) {
				String pScheme = pElm1[0];
				if (m_pNativeScheme != null) {
					final String MARKET = "market";
					if (pScheme.equals(m_pNativeScheme) || pScheme.equals(MARKET)) {
						OnTapNativeScheme(pElm1[1]);
						bfRet = true;
					} else {
						bfRet = OnOverrideUrlLoading(pWeb, pUrl, pElm1);
					}
				} else if (pScheme.startsWith("http") || pScheme.startsWith("file")) {
					bfRet = OnOverrideUrlLoading(pWeb, pUrl, pElm1);
				} else {
					// Any other scheme is parsed as an intent. The component and selector are
					// cleared, so the system picks the target. True is returned even if parsing
					// fails, so the WebView never tries to load such a URL.
					Intent pIntent = null;
					try {
						pIntent = Intent.parseUri(pUrl, 0);
						pIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						pIntent.setComponent(null);
						pIntent.setSelector(null);
					} catch (Exception ex) {
						LogWrapper.logError("Exception", ex);
					}
					if (pIntent != null) {
						OnTapIntentScheme(pIntent);
					}
					bfRet = true;
				}
			}
			return bfRet;
		}

		@Override
		public void onPageStarted(WebView pView, String pUrl, Bitmap pFavicon) {
			OnLoadingStart(pUrl);
		}

		@Override
		public void onPageFinished(WebView  pView, String pUrl) {
			// Checked so that no reporting happens once the WebView reference is gone.
			if (m_pWebView != null) {
				OnLoadingFinished(pUrl);
				m_pWebView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView pView, int iErrorCode, String pDescription, String pUrl) {
			if (m_pWebView != null) {
				OnLoadingError(pUrl, iErrorCode, pDescription);
			}
		}
	};

	/**
	 * Returning true means this method dealt with the URL. Returning false lets the WebView load
	 * it.
	 */
	protected boolean OnOverrideUrlLoading(WebView pWeb, String pUrl, String[] pElm) {
		if (m_pClosePage != null && m_pClosePage.length() > 0) {
			if (pUrl.contains(m_pClosePage)) {
				Close();
				return true;
			} else if (m_pFinishPage != null && pUrl.contains(m_pFinishPage)) {
				m_pCloseBtn.setVisibility(View.INVISIBLE);
			}
		}
		String pHost = GetHostInUrl(pUrl);
		if (IsSameDomain(m_pStartHost, pHost)) {
			// Same-site links other than the start URL are loaded again through loadUrl, so the
			// custom headers go with each request. Without header params the WebView loads the
			// link itself, without headers.
			if (m_pHeaderParams != null && !pUrl.equals(m_pStartUrl) && m_pWebView != null) {
				m_pWebView.loadUrl(pUrl, m_pHeaderParams);
				return true;
			}
		} else if (m_iLinkMode == 0){
			OnLinkToExtBrowser(pUrl);
			return true;
		}
		return false;
	}
	
	protected void OnLoadingStart(String pUrl) {
	}

	/**
	 * Hides the close button on the finish page, under the same close-page condition as
	 * OnOverrideUrlLoading.
	 */
	protected void OnLoadingFinished(String pUrl) {
		if (m_pClosePage != null && m_pClosePage.length() > 0) {
			if (m_pFinishPage != null && pUrl.contains(m_pFinishPage)) {
				m_pCloseBtn.setVisibility(View.INVISIBLE);
			}
		}
		if (m_pOnEventListener != null) {
			m_pOnEventListener.onEvent(BROWSER_END_LOADING, null);
		}
	}

	/**
	 * Errors also send BROWSER_END_LOADING, so a listener waiting for the end of loading is not
	 * left waiting.
	 */
	protected void OnLoadingError(String pUrl, int iErrorCode, String pDescription) {
		if (m_pOnEventListener != null) {
			m_pOnEventListener.onEvent(BROWSER_END_LOADING, null);
		}
	}
	
	protected void OnTapNativeScheme(String pUrl) {
		if (pUrl != null && pUrl.length() > 0) {
			LogWrapper.logDebug("-+-+-+- OnTapNativeScheme:" + pUrl);
			m_pResult = pUrl;
			Close();
		}
	}

	/**
	 * The view closes only if an activity starts. If none is found, the error is logged and the
	 * page stays open.
	 */
	protected void OnTapIntentScheme(Intent pIntent) {
		if (pIntent != null) {
			try {
				m_pContext.startActivity(pIntent);
				Close();
			} catch (ActivityNotFoundException ex) {
				LogWrapper.logError("Exception", ex);
			}
		}
	}

	protected void OnLinkToExtBrowser(String pUrl) {
		if (pUrl != null && pUrl.length() > 0) {
			Uri pUri = Uri.parse(pUrl);
			Intent pIntent = new Intent(Intent.ACTION_VIEW, pUri);
			m_pContext.startActivity(pIntent);
			LogWrapper.logDebug("-+-+-+- startActivity:" + pUri);
			Close();
		}
	}
	
	protected String GetHostInUrl(String pText) {
		URL pUrl = null;
		try {
			pUrl = new URL(pText);
		} catch (Exception ex) {
			LogWrapper.logDebug(ex.getMessage());
		}
		return (pUrl != null) ? pUrl.getHost() : "";
	}

	protected boolean IsSameDomain(String pSrc, String pDes) {
		boolean bfRet = false;
		String[] pElm1 = pSrc.split("\\.");
		String[] pElm2 = pDes.split("\\.");
		if (pElm1.length != pElm2.length) {
			int iMax, iOfs;
			if (pElm1.length > pElm2.length) {
				iMax = pElm2.length;
				iOfs = pElm1.length - iMax;
				for (int ix=0;ix<iMax;ix++) {
					if (!pElm2[ix].equals(pElm1[iOfs+ix])) {
						return bfRet;
					}
				}
				bfRet = true;
			} else {
				iMax = pElm1.length;
				iOfs = pElm2.length - iMax;
				for (int ix=0;ix<iMax;ix++) {
					if (!pElm1[ix].equals(pElm2[iOfs+ix])) {
						return bfRet;
					}
				}
				bfRet = true;
			}
		} else {
			bfRet = pSrc.equals(pDes);
		}
		return bfRet;
	}
}
