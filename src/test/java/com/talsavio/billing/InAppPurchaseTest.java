/*
 * Runs the game's in-app billing flow end to end against a StandInBillingStore bound as the
 * device's billing service. Most tests launch AppActivity through startGame, which has the app
 * query products with a key and its hash. The tests then cover product details and cancelled,
 * completed, already-owned and badly signed purchases. Results are read from the app's log lines
 * under the Cocos2dxActivity tag, which awaitLog polls while worker threads run.
 */
package com.talsavio.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;

import com.android.vending.billing.StandInBillingStore;
import com.talsavio.skouthouchi.AppGlobal;
import com.talsavio.util.CmUtility;
import com.talsavio.util.CommonAlert;
import com.talsavio.util.EncryptStrage;
import com.talsavio.util.IABPlayCode;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

	// Some base64 key text: no private key exists for it, so nothing it checks can verify.
	static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAstandInKeyText";
	static final String PACK = "com.talsavio.scouthouchi.";

	AppGlobal m_pApp;
	StandInBillingStore m_pStore;
	int m_iQueries;

	@Before
	public void setUp() {
		m_pApp = (AppGlobal)RuntimeEnvironment.getApplication();
		// The subclass counts getPurchases calls so a test can tell whether the app queried owned
		// purchases.
		m_pStore = StandInStore.install(m_pApp, new StandInBillingStore(m_pApp) {
			@Override
			public Bundle getPurchases(int iApi, String pPkg, String pType, String pToken) {
				m_iQueries++;
				return super.getPurchases(iApi, pPkg, pType, pToken);
			}
		});
		// Prices are given in micros, so 120000000 becomes PriceVal 120. The name's trailing
		// "(Scout)" is dropped, as the first test asserts.
		m_pStore.addProduct(PACK + "basicpack", "Basic Pack (Scout)", "￥120", 120000000L, "JPY");
		m_pStore.addProduct(PACK + "economypack", "Economy Pack (Scout)", "￥600", 600000000L, "JPY");
		m_pStore.addProduct(PACK + "megapack", "Mega Pack", "￥1,200", 1200000000L, "JPY");
	}

	@Test
	public void gameQueriesProductsPurchasesUnpaidAndCompletes() throws Exception {
		AppActivity pAct = startGame();
		Map<String, String> pProd = m_pApp.GetProduct(PACK + "basicpack");
		assertEquals("Basic Pack", pProd.get("Name"));
		assertEquals("￥120", pProd.get("Price"));
		assertEquals("120", pProd.get("PriceVal"));
		assertEquals("JPY", pProd.get("Currency"));
		assertEquals("1", pProd.get("Result"));
		assertTrue(m_pApp.CanMakePurchase());
		m_pApp.VerifyProducts(PACK + "megapack");
		String pLog = awaitLog("onVerifyResult 1 ");
		// The verify result arrives asynchronously, and its log line carries the display price and
		// 1200000000 micros as 1200.
		assertTrue(pLog, pLog.contains("Price=￥1,200") && pLog.contains("PriceVal=1200"));

		m_pApp.BeginPurchase(PACK + "basicpack", "seq1");
		// The purchase flow is launched with request code 10000, and the cancelled result is sent
		// back with that code and no data.
		assertEquals(10000, shadowOf(pAct).getLastIntentSenderRequest().requestCode);
		shadowOf(pAct).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
		pLog = awaitLog("onPurchaseResult 0 ");
		assertTrue(pLog, pLog.contains("Result=1") && pLog.contains(IABPlayCode.iabhelper_msgs[5])
				&& pLog.contains("ProductId=" + PACK + "basicpack") && pLog.contains("SeqId=seq1"));

		String pJson = purchaseJson("basicpack", "tok1");
		// Registered as owned so CompletePurchase finds the purchase in the store.
		m_pStore.addOwned(pJson, "c2ln");
		// Cleared because awaitLog scans every log line and would otherwise match the earlier
		// onPurchaseResult 0 line from the cancel.
		ShadowLog.clear();
		// CompletePurchase takes the purchase data and the signature as Base64 text.
		m_pApp.CompletePurchase(b64(pJson), b64("c2ln"));
		ViewGroup pContent = pAct.findViewById(android.R.id.content);
		// Checked right after the call: the busy indicator is shown at once and is gone by the
		// time the result is logged.
		assertNotNull(CommonAlert.FindBusyIndicater(pContent));
		assertTrue(awaitLog("onPurchaseResult 0 ").contains("Result=6"));
		assertNull(CommonAlert.FindBusyIndicater(pContent));
		// The store then lists no owned in-app items.
		assertTrue(m_pStore.getPurchases(3, "", "inapp", null).getStringArrayList(IABPlayCode.RESPONSE_INAPP_ITEM_LIST).isEmpty());
	}

	@Test
	public void keyWithoutMatchingHashKeepsTheStoredKey() throws Exception {
		// Stores KEY encrypted under "data" in the share storage, keyed by the device identifier,
		// before the activity starts.
		EncryptStrage pShare = new EncryptStrage(m_pApp, "share", m_pApp.GetDeviceIdentifier());
		pShare.EncryptString("data", KEY);
		Robolectric.buildActivity(AppActivity.class).setup();
		// Passes a key whose accompanying hash is of different text.
		m_pApp.QueryProducts(new String[] { "OTHERKEY", CmUtility.HashString("OTHER") });
		awaitLog("onProductsResult 3");
		// Both the stored value and the helper's signature field, read through reflection, still
		// hold KEY.
		assertEquals(KEY, pShare.DecryptString("data"));
		assertEquals(KEY, field(field(m_pApp, "m_pIabHelper"), "m_pSignatureBase64"));
	}

	@Test
	public void alreadyOwnedRecoversOnlyAVerifiedPurchase() throws Exception {
		startGame();
		// Owned before BeginPurchase, so the purchase attempt meets an item the store already
		// holds.
		m_pStore.addOwned(purchaseJson("economypack", "tok2"), "c2ln");
		int iBefore = m_iQueries;
		m_pApp.BeginPurchase(PACK + "economypack", "seq2");
		String pLog = awaitLog("onPurchaseResult ");
		// The count rising shows the app queried owned purchases in response.
		assertTrue(m_iQueries > iBefore);
		// The owned purchase's signature cannot verify against KEY, so the outcome is Result=1
		// with iab_msgs[7] rather than a recovered purchase.
		assertTrue(pLog, pLog.startsWith("onPurchaseResult 0 ") && pLog.contains("Result=1")
				&& pLog.contains(IABPlayCode.iab_msgs[7]) && pLog.contains("ProductId=" + PACK + "economypack"));
	}

	@Test
	public void purchaseWithBadSignatureFails() throws Exception {
		AppActivity pAct = startGame();
		m_pApp.BeginPurchase(PACK + "megapack", "seq3");
		// Hand-built RESULT_OK data whose signature cannot verify against KEY, which the app
		// reports with iabhelper_msgs[3].
		Intent pData = new Intent().putExtra(IABPlayCode.RESPONSE_CODE, 0)
				.putExtra(IABPlayCode.RESPONSE_INAPP_PURCHASE_DATA, purchaseJson("megapack", "tok3"))
				.putExtra(IABPlayCode.RESPONSE_INAPP_SIGNATURE, "c2ln");
		shadowOf(pAct).callOnActivityResult(10000, Activity.RESULT_OK, pData);
		String pLog = awaitLog("onPurchaseResult ");
		assertTrue(pLog, pLog.startsWith("onPurchaseResult 0 ") && pLog.contains("Result=1")
				&& pLog.contains(IABPlayCode.iabhelper_msgs[3]) && pLog.contains("ProductId=" + PACK + "megapack"));
	}

	AppActivity startGame() {
		AppActivity pAct = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The second element is KEY's hash as CmUtility.HashString computes it.
		m_pApp.QueryProducts(new String[] { KEY, CmUtility.HashString(KEY) });
		awaitLog("onProductsResult 3");
		return pAct;
	}

	static String purchaseJson(String pSku, String pToken) {
		// Purchase JSON with purchaseState 0 and a product ID prefixed by PACK, so basicpack
		// becomes PACK followed by basicpack.
		return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.talsavio.skouthouchi\",\"productId\":\"" + PACK + pSku
				+ "\",\"purchaseTime\":1500000000000,\"purchaseState\":0,\"developerPayload\":\"seq\",\"purchaseToken\":\"" + pToken + "\"}";
	}

	static String b64(String pText) {
		// NO_WRAP keeps the output on one line with no trailing newline.
		return Base64.encodeToString(pText.getBytes(), Base64.NO_WRAP);
	}

	static Object field(Object pObj, String pName) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones.
		Field pField = pObj.getClass().getDeclaredField(pName);
		pField.setAccessible(true);
		return pField.get(pObj);
	}

	// Runs the main looper (and lets worker threads run) until the engine logs a line starting so.
	static String awaitLog(String pStart) {
		// Up to 300 rounds of 15 ms real sleep each, so about 4.5 s plus idle time before failing.
		for (int ix = 0; ix < 300; ix++) {
			// Advances the main looper by 20 ms of looper time and runs the tasks due within it.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			for (ShadowLog.LogItem pItem : ShadowLog.getLogs()) {
				if (pItem.tag.equals("Cocos2dxActivity") && pItem.msg.startsWith(pStart)) {
					return pItem.msg;
				}
			}
			try {
				// The real sleep lets worker threads make progress between rounds.
				Thread.sleep(15);
			}
			catch (InterruptedException e) {
				// An interrupt ends the polling, and the AssertionError below follows.
				break;
			}
		}
		throw new AssertionError("no log " + pStart + " in " + ShadowLog.getLogs());
	}
}
