/*
 * Application subclass that sets up analytics, a device identifier and an encrypted key store when
 * the process starts, then runs in-app billing for a game activity attached later. Attatch, or
 * QueryProducts through SetupIab, builds an IabHelper from a stored or newly checked public key,
 * and a successful setup queues an inventory query of the three fixed products. BeginPurchase
 * records the current product and sequence id and launches the purchase flow. The purchase
 * listener reports success or failure to the activity, and recovers an already-owned item from the
 * inventory. CompletePurchase rebuilds a Purchase from base64 receipt and signature and consumes
 * it. Each billing call re-posts itself every 100 ms while the helper reports an async operation
 * in progress.
 */
package com.talsavio.skouthouchi;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.util.Base64;

import com.flurry.android.FlurryAgent;
import com.talsavio.billing.IabHelper;
import com.talsavio.billing.IabHelper.OnConsumeFinishedListener;
import com.talsavio.billing.IabHelper.OnIabPurchaseFinishedListener;
import com.talsavio.billing.IabHelper.OnIabSetupFinishedListener;
import com.talsavio.billing.IabHelper.QueryInventoryFinishedListener;
import com.talsavio.billing.IabResult;
import com.talsavio.billing.Inventory;
import com.talsavio.billing.Purchase;
import com.talsavio.billing.SkuDetails;
import com.talsavio.util.CmUtility;
import com.talsavio.util.CommonAlert;
import com.talsavio.util.EncryptStrage;
import com.talsavio.util.IABPlayCode;
import com.talsavio.util.LogWrapper;
import com.tapjoy.Tapjoy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.cpp.Common;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppGlobal extends Application {
	
	//! 定数.
	private static final String[] m_pPermissions = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	//! 活性Activity.
	private Cocos2dxActivity m_pActivity;
	
	/**
	 * Null until Attatch or SetupIab builds it; disposed and nulled on terminate or when the
	 * stored key changes, and every billing path checks it first.
	 */
	private IabHelper m_pIabHelper;
	/**
	 * Last inventory from a successful query; CanMakePurchase is true only while it is set, and
	 * the product and purchase getters return bare results while it is null.
	 */
	private Inventory m_pInventory;
	/**
	 * Created in GrantedPermission on the thread that runs onCreate; used for the 100 ms retry
	 * polls and the delayed consume callback.
	 */
	private Handler m_pIabHandler;
	/**
	 * Hash of the package name, a dash and the ANDROID_ID; it also keys the encrypted store and is
	 * sent as the Flurry user id.
	 */
	private String m_pDeviceIdentifier;
	private String m_pAndroidId;
	/**
	 * Holds the billing public key under the name "data"; DecryptString results are read with
	 * length(), so an empty result means no key.
	 */
	private EncryptStrage m_pEncryptStrage;
	/**
	 * Product of the purchase in progress, set by BeginPurchase and cleared on a reported failure
	 * or on a matching CompletePurchase.
	 */
	private String m_pCurrProductId;
	/**
	 * Sent as the developer payload of the purchase flow, so a later Purchase can be matched to
	 * this request.
	 */
	private String m_pCurrSequenceId;
	/**
	 * Set by QueryProducts so that the next inventory-listener callback reports the product count
	 * once, then clears it.
	 */
	private boolean m_bfProductQuery;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogWrapper.logDebug("*******AppOnCreate*******");
		
		// The SDK setup and the Handler creation run here, so the billing methods can post to
		// m_pIabHandler as soon as an activity is attached.
		GrantedPermission();
	}
	
	public String[] getPermissions() {
		return m_pPermissions;
	}
	
	/**
	 * Reads the permissions the manifest requests; returns null when the package lookup throws.
	 */
	private String[] getPermissionList() {
		String[] pPermissions = null;
		PackageManager pManager = this.getPackageManager();
		PackageInfo pInfo = null;
		
		try {
			pInfo = pManager.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
			return pInfo.requestedPermissions;
		}
		catch (NameNotFoundException e) {
			
		}
		
		return pPermissions;
	}
	
	/**
	 * Keeps only the given permissions that the manifest also requests, in input order; for
	 * example, if only WRITE_EXTERNAL_STORAGE is requested, the two-element input yields a
	 * one-element array.
	 */
	private String[] validPermissions(String[] pPermissions) {
		String[] pList = getPermissionList();
		ArrayList<String> pArr = new ArrayList<String>();
		int iSize = pPermissions.length;
		for (int ix = 0; ix < iSize; ix++) {
			String pPermission = pPermissions[ix];
			if (Arrays.asList(pList).contains(pPermission)) {
				pArr.add(pPermission);
			}
		}
		
		String[] pPms = new String[pArr.size()];
		for (int ix = 0; ix < pArr.size(); ix++) {
			pPms[ix] = pArr.get(ix);
		}
		
		return pPms;
	}
	
	
	public void GrantedPermission() {
		LogWrapper.logDebug("*******AppOnCreate2*******");
		
		//! Log.
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, Common.FLURRY_API_KEY);
		
		//! TapJoy.
		Tapjoy.setGcmSender(Common.GCM_SENDER_ID);
		
		//! CommonAlert
		CommonAlert.SetAlertHeaderColor(R.color.red_btn_bg_color);
				
		//! IAB.
		String pPackage = this.getPackageName();
		String pAndroidId;

		// The device identifier depends on this id, so it changes whenever the secure ANDROID_ID
		// changes.
		pAndroidId = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		m_pDeviceIdentifier = CmUtility.HashString(pPackage + "-" + pAndroidId);
		FlurryAgent.setUserId(m_pDeviceIdentifier);
				
		// Must follow the identifier hash, since the store is keyed by m_pDeviceIdentifier.
		m_pEncryptStrage = new EncryptStrage(this, "share", m_pDeviceIdentifier);
		
		m_pIabHandler = new Handler();
	}

	@Override
	public void onTerminate() {
		// The helper is dropped so no billing work runs after termination.
		if (m_pIabHelper != null) {
			m_pIabHelper.dispose();
			m_pIabHelper = null;
		}
		super.onTerminate();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override  
	public void onTrimMemory(int level) {  
	     super.onTrimMemory(level);  
	}
	
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}

	/**
	 * Reads the stored key and takes the new one only when its hash equals pHash. If it differs
	 * from the stored key, it is persisted and the helper and inventory are dropped so the helper
	 * is rebuilt with that key. On a hash mismatch the stored key stays in use.
	 */
	private void SetupIab(String pPublicKey, String pHash) {
		String pKey = m_pEncryptStrage.DecryptString("data");
		String pVrf = CmUtility.HashString(pPublicKey);
		if (pHash.equals(pVrf)) {
			if (pKey.equals(pPublicKey) == false) {
				m_pEncryptStrage.EncryptString("data", pPublicKey);
				pKey = pPublicKey;
				if (m_pIabHelper != null) {
					m_pIabHelper.dispose();
					m_pIabHelper = null;
					m_pInventory = null;
				}
			}
		}
		
		// A helper is built only if none exists and a key is known; with no stored key and a
		// rejected hash, billing stays off and CanMakePurchase stays false.
		if (m_pIabHelper == null && pKey.length() > 0) {
			try {
				m_pIabHelper = new IabHelper(this, pKey);
				m_pIabHelper.startSetup(m_pOnIabSetupFinishedListener);		
			}
			catch (Exception e) {
				m_pIabHelper = null;
				m_pInventory = null;
			}
		}
	}
	
	/**
	 * Counts which of the three fixed products have SKU details; for example, details for items 1
	 * and 3 only give onProductsResult(2), and a null inventory gives 0.
	 */
	private void CallbackProductsResult() {
		int iCnt = 0;
		if (m_pInventory != null) {
			SkuDetails pDat;
			pDat = m_pInventory.getSkuDetails(Common.PRODUCT_ITEM1);
			if (pDat != null) {
				iCnt++;
			}
			pDat = m_pInventory.getSkuDetails(Common.PRODUCT_ITEM2);
			if (pDat != null) {
				iCnt++;
			}
			pDat = m_pInventory.getSkuDetails(Common.PRODUCT_ITEM3);
			if (pDat != null) {
				iCnt++;
			}
		}
		
		m_pActivity.onProductsResult(iCnt);
	}
	
	//! プロダクト初期化リスナ.
	private OnIabSetupFinishedListener m_pOnIabSetupFinishedListener = new OnIabSetupFinishedListener() {
		// A successful setup schedules the first inventory query 100 ms later; a failed setup
		// leaves m_pInventory null.
		public void onIabSetupFinished(IabResult pResult) {
			if (m_pIabHelper != null && pResult.isFailure() == false) {
				m_pIabHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						QueryInventory();	
					}
				}, 100);
			}
		}
	};

	//! プロダクト一覧リスナ.
	private QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
		// The inventory is replaced only on success, yet a pending QueryProducts still gets its
		// count on failure, computed from any earlier inventory.
		public void onQueryInventoryFinished(IabResult pResult, Inventory pInventory) {
	
			if (m_pIabHelper != null && pResult.isFailure() == false) {
				m_pInventory = pInventory;
			}
			
			if (m_bfProductQuery) {
				m_bfProductQuery = false;
				CallbackProductsResult();
			}
		}
	};
	
	/**
	 * Both inputs are base64 (NO_WRAP) text, the same form PurchaseFinished and GetPurchase
	 * produce. It returns null on empty input, on a constructor exception or on an empty toString.
	 */
	private Purchase MakePurchase(String pReceipt, String pSigneture) {
		Purchase purchase = null;

		if (pReceipt != null && pReceipt.length() > 0 && pSigneture != null && pSigneture.length() > 0) {
			//! デコードしイニシャライズ.
			byte[] pDec = Base64.decode(pReceipt.getBytes(), Base64.NO_WRAP);
			String pRcp = new String(pDec);
			pDec = Base64.decode(pSigneture.getBytes(), Base64.NO_WRAP);
			String pSig = new String(pDec);

			try {
				purchase = new Purchase("inapp", pRcp, pSig );
			}
			catch (final Exception je) {
				LogWrapper.logError("!!! Lock解除用にPurchase生成してたら例外", je);
				purchase = null;
			}
			
			if (purchase != null) {
				String pCheck = purchase.toString();
				if (pCheck == null || pCheck.length() <= 0) {
					purchase = null;
				}
			}
		}
		
		return purchase;
	}
	
	/**
	 * Waits in 100 ms steps while the helper is busy, then runs consumeAsync on the UI thread. On
	 * completion ConsumeFinished runs 200 ms later. If the call throws, ConsumeFinished runs at
	 * once, a non-empty pError is reported as a failure, and the current ids are cleared.
	 */
	private void ConsumePurchase(final Purchase pPurchase, final String pError) {
		if (m_pIabHelper != null) {
			if (m_pIabHelper.IsAsyncInProgress()) {
				m_pIabHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ConsumePurchase(pPurchase, pError);
					}
				}, 100);
			}
			else {
				m_pActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							m_pIabHelper.consumeAsync(pPurchase, new OnConsumeFinishedListener() {
								@Override
								public void onConsumeFinished(Purchase pPurchase, IabResult pResult) {
									m_pIabHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ConsumeFinished();
										}
									}, 200);
								}
							});
						}
						catch (final Exception ie) {
							LogWrapper.logError("!!! 例外", ie);
							ConsumeFinished();
							
							//! エラーが立っていたら転送.
							if (pError.length() > 0) {
								PurchaseFailed(pError);
							}
							m_pCurrProductId = null;
							m_pCurrSequenceId = null;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Used after an already-owned response: queries the inventory of the three products and, if it
	 * holds a purchase of pProductId, reports that purchase as finished so the caller can consume
	 * it; otherwise pError is reported as a failure.
	 */
	private void QueryOwnedPurchase(final String pProductId, final String pError) {
		if (m_pIabHelper != null) {
			if (m_pIabHelper.IsAsyncInProgress()) {
				m_pIabHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						QueryOwnedPurchase(pProductId, pError);
					}
				}, 100);
			}
			else {
				m_pActivity.runOnUiThread(new Runnable() {
					public void run() {
						ArrayList<String> pList = new ArrayList<String>();
						pList.add(Common.PRODUCT_ITEM1);
						pList.add(Common.PRODUCT_ITEM2);
						pList.add(Common.PRODUCT_ITEM3);
						m_pIabHelper.queryInventoryAsync(true, pList, new QueryInventoryFinishedListener() {
				            public void onQueryInventoryFinished(IabResult pResult, Inventory pInventory) {
				    			// A failed query also ends in PurchaseFailed with the original
				    			// error text.
				    			if (m_pIabHelper != null && pResult.isFailure() == false) {
				    				m_pInventory = pInventory;
				    				
				    				Purchase pLast = m_pInventory.getPurchase(pProductId);
				    				if (pLast != null) {
				    					PurchaseFinished(pLast, "[IAP] Recover Purchase.");
				    					return;
				    				}
				    			}
				    			
								PurchaseFailed(pError);

				    		}
				        });
					}
				});
			}
		}
	}
	
	/**
	 * The early return after scheduling a retry keeps a busy helper from receiving a second async
	 * request.
	 */
	private void QueryInventory() {
		if (m_pIabHelper != null) {
			if (m_pIabHelper.IsAsyncInProgress()) {
				m_pIabHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						QueryInventory();	
					}
				}, 100);
				return;
			}
			
			m_pActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						ArrayList<String> pList = new ArrayList<String>();
						pList.add(Common.PRODUCT_ITEM1);
						pList.add(Common.PRODUCT_ITEM2);
						pList.add(Common.PRODUCT_ITEM3);
						m_pIabHelper.queryInventoryAsync(true, pList, mGotInventoryListener);
					}
					catch (final Exception ex) {
						LogWrapper.logError("!!! 例外", ex);
					}
				}
			});
		}
	}
	
	/**
	 * The current product and sequence id are read when the runnable runs, so a BeginPurchase made
	 * during a wait changes what is launched.
	 */
	private void StartPurchase() {
		if (m_pIabHelper != null) {
			if (m_pIabHelper.IsAsyncInProgress()) {
				m_pIabHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						StartPurchase();
					}
				}, 100);
			}
			else {
				m_pActivity.runOnUiThread(new Runnable() {
					public void run() {
						m_pIabHelper.launchPurchaseFlow(m_pActivity, m_pCurrProductId, Common.REQUESTCODE_IAB,   
						        mPurchaseFinishedListener, m_pCurrSequenceId);
					}
				});
			}
		}
	}
	
	/**
	 * Reports result code 0 with the current ids, the local time, the error text and a trimmed
	 * product title, then logs the same failure to Flurry.
	 */
	private void PurchaseFailed(String pError) {
		Map<String,String> pParam = new HashMap<String,String>();
		SimpleDateFormat pFmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.JAPAN);
		String pDate = pFmt.format(new Date());
		pParam.put(Common.IAPPAYLOAD_PRODUCTID, m_pCurrProductId);
		pParam.put(Common.IAPPAYLOAD_SEQID,  m_pCurrSequenceId);
		pParam.put(Common.IAPPAYLOAD_DATE,  pDate);
		pParam.put(Common.IAPPAYLOAD_ERROR,  pError);
		pParam.put(Common.IAPPAYLOAD_RESULT, Common.APP_FAILED_PURCHASE);
		
		SkuDetails pDat;
		pDat = m_pInventory.getSkuDetails(m_pCurrProductId);
		if (pDat != null) {
			String pTmp = pDat.getTitle();
			// Cuts the title at its last '(' and a space before it; for example, "Coins (Game)"
			// gives "Coins".
			int iPos = pTmp.lastIndexOf('(');
			if (iPos >= 0) {
				if (pTmp.charAt(iPos - 1) == ' ') {
					--iPos;
				}
				pParam.put(Common.IAPPAYLOAD_NAME,  pTmp.substring(0, iPos));
			}
			else {
				pParam.put(Common.IAPPAYLOAD_NAME,  pTmp);
			}
		}
		
		m_pActivity.onPurchaseResult(0, pParam);
		
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put(Common.PURCHASE_PRODUCT_ID_KEY, m_pCurrProductId);
		pMap.put(Common.HTTP_KEY_DEVICE_IDENTIFY, m_pDeviceIdentifier);
		pMap.put(Common.PURCHASE_SEQ_ID_KEY, m_pCurrSequenceId);
		pMap.put(Common.PURCHASE_ERROR_CODE_KEY, pError);
		SendCustomEvent("[IAP] Failed Purchase.", pMap);
	}

	//! プロダクト購入リスナ.
	private OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		// Already-owned results start an inventory recovery 100 ms later and return without
		// clearing the current ids. Other failures are reported and the ids cleared. A success is
		// reported only when its SKU equals the current product, after Tapjoy tracking with the
		// SKU details JSON.
		public void onIabPurchaseFinished(IabResult pResult, Purchase pPurchase) {
			if (m_pIabHelper != null) {
				if (pResult.isFailure() == true || pPurchase == null) {
					if (pResult.getResponse() == IABPlayCode.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
						LogWrapper.logDebug(">>> 既にアイテムは購入済みでロックされているのでInventroryから解除に必要な情報を取得する");
						if (m_pIabHelper != null) {
							final String pError = pResult.getMessage();
							m_pIabHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									QueryOwnedPurchase(m_pCurrProductId, pError);
								}
							}, 100);
							return;
						}
					}
					
					PurchaseFailed(pResult.getMessage());
					m_pCurrProductId = null;
					m_pCurrSequenceId = null;
				}
				else if (pPurchase.getSku().equals(m_pCurrProductId)) {
					SkuDetails pSku = m_pInventory.getSkuDetails(pPurchase.getSku());
					Tapjoy.trackPurchase(pSku.getJson(), pPurchase.getOriginalJson(), pPurchase.getSignature(), null);
					PurchaseFinished(pPurchase, "[IAP] Finish Purchase.");
				}
			}
		}
	};
	
	/**
	 * Reports result code 1 with the SKU, payload, order id, purchase time and base64 (NO_WRAP)
	 * receipt and signature, then logs a Flurry event tagged with pLog. The title lookup uses
	 * m_pCurrProductId rather than the purchase SKU.
	 */
	private void PurchaseFinished(Purchase pPurchase, String pLog) {
		Map<String,String> pParam = new HashMap<String,String>();
		pParam.put(Common.IAPPAYLOAD_PRODUCTID, pPurchase.getSku());
		pParam.put(Common.IAPPAYLOAD_SEQID, pPurchase.getDeveloperPayload());
		pParam.put(Common.IAPPAYLOAD_TRANSID, pPurchase.getOrderId());
		SimpleDateFormat pFmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.JAPAN);
		String pDate = pFmt.format(new Date(pPurchase.getPurchaseTime()));
		pParam.put(Common.IAPPAYLOAD_DATE, pDate);
		byte[] pEnc = Base64.encode(pPurchase.getOriginalJson().getBytes(), Base64.NO_WRAP);
		String pReceipt = new String(pEnc);
		pParam.put(Common.IAPPAYLOAD_RECEIPT, pReceipt);
		pEnc = Base64.encode(pPurchase.getSignature().getBytes(), Base64.NO_WRAP);
		pParam.put(Common.IAPPAYLOAD_VERIFIRE, new String(pEnc));
		pParam.put(Common.IAPPAYLOAD_ERROR, Common.USER_DEFAULT_STRING_VAL);
		pParam.put(Common.IAPPAYLOAD_RESULT, Common.APP_FINISH_PURCHASE);
		
		SkuDetails pDat;
		pDat = m_pInventory.getSkuDetails(m_pCurrProductId);
		if (pDat != null) {
			String pTmp = pDat.getTitle();
			int iPos = pTmp.lastIndexOf('(');
			if (iPos >= 0) {
				if (pTmp.charAt(iPos - 1) == ' ') {
					--iPos;
				}
				pParam.put(Common.IAPPAYLOAD_NAME,  pTmp.substring(0, iPos));
			}
			else {
				pParam.put(Common.IAPPAYLOAD_NAME,  pTmp);
			}
		}
		m_pActivity.onPurchaseResult(1, pParam);
		
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put(Common.PURCHASE_PRODUCT_ID_KEY, pPurchase.getSku());
		pMap.put(Common.HTTP_KEY_DEVICE_IDENTIFY, m_pDeviceIdentifier);
		pMap.put(Common.PURCHASE_SEQ_ID_KEY, pPurchase.getDeveloperPayload());
		pMap.put(Common.PURCHASE_RECV_DATE_KEY, pDate);
		pMap.put(Common.PURCHASE_TRANSACTION_ID_KEY, pPurchase.getOrderId());
		pMap.put(Common.PURCHASE_RECEIPT_KEY, pReceipt);
		SendCustomEvent(pLog, pMap);
	}
	
	/**
	 * Hides the indicator and asks the activity to refresh its products through result code 0 with
	 * the refresh code.
	 */
	private void ConsumeFinished() {
		m_pActivity.hideIndicater();
		Map<String,String> pParam = new HashMap<String,String>();
		pParam.put(Common.IAPPAYLOAD_RESULT, Common.APP_REFRESH_PRODUCTS);
		m_pActivity.onPurchaseResult(0, pParam);
	}
	
	/**
	 * Must run before any billing method, since they call back into m_pActivity; starts billing at
	 * once when a key was stored by an earlier SetupIab.
	 */
	public void Attatch(Cocos2dxActivity pActivity) {
		m_pActivity = pActivity;
		String pPkey = m_pEncryptStrage.DecryptString("data");
		if (pPkey.length() > 0 ) {
			try {
				m_pIabHelper = new IabHelper(this, pPkey);
				m_pIabHelper.startSetup(m_pOnIabSetupFinishedListener);		
			}
			catch (Exception e) {
				m_pIabHelper = null;
				m_pInventory = null;
			}
		}
	}
	
	public String GetDeviceIdentifier()
	{
		return m_pDeviceIdentifier;
	}
	
	public void HandleActivityResult(final int iRequestCode, final int iResultCode, final Intent pData) {
		if (m_pIabHelper != null) {
            // Lets the helper finish a purchase flow started by StartPurchase; results are ignored
            // while no helper exists.
            m_pIabHelper.handleActivityResult(iRequestCode, iResultCode, pData);
		}
	}
	
	//! プロダクト情報を取得する.
	public void QueryProducts(String[] pParam) {
		// pParam[0] is the public key and pParam[1] its expected hash, checked in SetupIab.
		SetupIab(pParam[0], pParam[1]);
		m_bfProductQuery = true;
		if (m_pInventory != null) {
			// With an inventory already loaded it queries again now; otherwise the query that
			// follows helper setup delivers the count.
			QueryInventory();
		}
   	}
	
	//! プロダクト情報を取得する.
	public Map<String, String> GetProduct(String pProductId) {
		// Returns an empty map when no inventory or SKU details exist; RESULT is "1" when not
		// owned and "2" when the inventory holds a purchase of the product.
		Map<String,String> pResult = new HashMap<String,String>();
		
		if (m_pInventory != null) {
			SkuDetails pDat;
			pDat = m_pInventory.getSkuDetails(pProductId);
			if (pDat != null) {
				pResult.put(Common.IAPPAYLOAD_PRODUCTID, pDat.getSku());
				String pTmp = pDat.getTitle();
				int iPos = pTmp.lastIndexOf('(');
				if (iPos >= 0) {
					if (pTmp.charAt(iPos - 1) == ' ') {
						--iPos;
					}
					pResult.put(Common.IAPPAYLOAD_NAME, pTmp.substring(0, iPos));
				}
				else {
					pResult.put(Common.IAPPAYLOAD_NAME, pTmp);
				}
				pResult.put(Common.IAPPAYLOAD_PRICE, pDat.getPrice());
				pResult.put(Common.IAPPAYLOAD_PRICEVAL, pDat.getPriceVal());
				pResult.put(Common.IAPPAYLOAD_CURRENCY, pDat.getCurrency());
				pResult.put(Common.IAPPAYLOAD_RESULT, m_pInventory.getPurchase(pProductId) == null ? "1" : "2");
			}
		}
		
		return pResult;
	}
	
	//! 購入情報を取得する.
	public Map<String, String> GetPurchase(String pProductId) {
		Map<String,String> pResult = new HashMap<String,String>();
		// RESULT is "0" whether or not a purchase is found, so callers tell the cases apart by the
		// presence of the other keys.
		pResult.put(Common.IAPPAYLOAD_RESULT, "0");
		if (m_pInventory != null) {
			Purchase pDat;
			pDat = m_pInventory.getPurchase(pProductId);
			if (pDat != null) {
				pResult.put(Common.IAPPAYLOAD_PRODUCTID, pDat.getSku());
				pResult.put(Common.IAPPAYLOAD_SEQID, pDat.getDeveloperPayload());
				pResult.put(Common.IAPPAYLOAD_TRANSID, pDat.getOrderId());
				SimpleDateFormat pFmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.JAPAN);
				String pDate = pFmt.format(new Date(pDat.getPurchaseTime()));
				pResult.put(Common.IAPPAYLOAD_DATE, pDate);
				byte[] pEnc = Base64.encode(pDat.getOriginalJson().getBytes(), Base64.NO_WRAP);
				pResult.put(Common.IAPPAYLOAD_RECEIPT, new String(pEnc));
				pEnc = Base64.encode(pDat.getSignature().getBytes(), Base64.NO_WRAP);
				pResult.put(Common.IAPPAYLOAD_VERIFIRE, new String(pEnc));
				pResult.put(Common.IAPPAYLOAD_ERROR, Common.USER_DEFAULT_STRING_VAL);
				pResult.put(Common.IAPPAYLOAD_RESULT, "0");
			}
		}
		
		return pResult;
	}
	
	//! 購入可能かを判定する.
	public boolean CanMakePurchase() {
		return m_pInventory == null ? false : true;
	}
	
	//! プロダクトを購入する.
	public void BeginPurchase(String pProductId, String pSeqId) {
		// The ids are stored before StartPurchase because its runnable reads the fields when it
		// runs.
		m_pCurrProductId = pProductId;
		m_pCurrSequenceId = pSeqId;
		StartPurchase();
	}
	
	//! トランザクションのリストアを実施する.
	public void BeginRestore() {
		// Android では何もしない
	}
	
	//! プロダクト情報を検証
	public void VerifyProducts(String pProductId) {
		// Unlike GetProduct, the title is passed untrimmed; the result is 1 with details or 0 with
		// an empty map.
		Map<String,String> pResult = new HashMap<String,String>();
		int iRes = 0;
		if (m_pInventory != null) {
			SkuDetails pDat;
			pDat = m_pInventory.getSkuDetails(pProductId);
			if (pDat != null) {
				pResult.put(Common.IAPPAYLOAD_PRODUCTID, pDat.getSku());
				pResult.put(Common.IAPPAYLOAD_NAME, pDat.getTitle());
				pResult.put(Common.IAPPAYLOAD_PRICE, pDat.getPrice());
				pResult.put(Common.IAPPAYLOAD_PRICEVAL, pDat.getPriceVal());
				pResult.put(Common.IAPPAYLOAD_CURRENCY, pDat.getCurrency());
				pResult.put(Common.IAPPAYLOAD_RESULT, "1");
				iRes = 1;
			}
		}
		
		final int iResEx = iRes;
		// Handler() binds to the calling thread's Looper, so onVerifyResult runs about 1 ms later
		// on that thread rather than inside this call.
		Handler pHandler = new Handler();
		pHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_pActivity.onVerifyResult(iResEx, pResult);
			}
		}, 1);
	}
	
	//! プロダクト購入を完了する.
	public void CompletePurchase(String pReceipt, String pSigneture) {
		Purchase pPurchase = MakePurchase(pReceipt, pSigneture);
		if (pPurchase != null ) {
			// Clears the current ids only when both SKU and payload match the recorded purchase.
			if (pPurchase.getSku().equals(m_pCurrProductId) && pPurchase.getDeveloperPayload().equals(m_pCurrSequenceId)) {
				m_pCurrProductId = null;
				m_pCurrSequenceId = null;
    		}
			
			m_pActivity.showIndicater(null, null);
			// The empty error text means a consume exception is not also reported as a purchase
			// failure.
			ConsumePurchase(pPurchase, "");
		}
	}
	
	//! ログを転送
	public void SendCustomEvent(String pLog, Map<String, String> pParam) {
		// Forwards the event name and parameters to Flurry unchanged.
		FlurryAgent.logEvent(pLog, pParam);
		
	}
}
