/*
 * Gathers the shared constants in one place: store product identifiers, service configuration
 * keys, field names for purchase payloads and HTTP requests, purchase status codes, a request code
 * and web view modes. Every member is a static final primitive or String set to a literal, so Java
 * copies its value into each class that reads it; changing a value therefore needs every user
 * rebuilt, not just this class.
 */
package org.cocos2dx.cpp;

public class Common {
	public static final String USER_DEFAULT_STRING_VAL = "zzz";

	/**
	 * Three distinct product identifiers, one per pack, kept as exact strings.
	 */
	public static final String PRODUCT_ITEM1 = "com.talsavio.scouthouchi.basicpack";
	public static final String PRODUCT_ITEM2 = "com.talsavio.scouthouchi.economypack";
	public static final String PRODUCT_ITEM3 = "com.talsavio.scouthouchi.megapack";

	
	/**
	 * Configuration keys and identifiers for outside services, each read only through its field
	 * name.
	 */
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	public static final String TAPJOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

	   
   public static final String TWITTER_KEY="YOUR_TWITTER_KEY";
   public static final String TWITTER_SECRET="YOUR_TWITTER_SECRET";
	   
	public static final String ADBRIX_CROSSPROMOTION_ADSPACE = "YOUR_ADBRIX_ADSPACE";
	   
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final String MAIO_MEDIA_ID = "YOUR_MAIO_MEDIA_ID"; 
	
	public static final String ADMOB_RECTANGLE_UNITID = "YOUR_ADMOB_RECTANGLE_UNIT_ID";
	   
	public static final String ADMOB_INTERSTITIAL_UNITID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	   
	public static final String ADMOB_BANNER_UNITID = "YOUR_ADMOB_BANNER_UNIT_ID";
	
	public static final String IMOBILE_NATIVE_MEDIAID = "YOUR_IMOBILE_MEDIA_ID";
	public static final String IMOBILE_NATIVE_PUBID = "YOUR_IMOBILE_PUBLISHER_ID";
	public static final String IMOBILE_NATIVE_SPOTID = "YOUR_IMOBILE_SPOT_ID";
	
	/**
	 * Field names for a purchase payload; lookups by key compare exact strings, so spellings such
	 * as Verifire are part of the format and must be matched as written.
	 */
	public static final String IAPPAYLOAD_PRODUCTID = "ProductId";
	public static final String IAPPAYLOAD_PRICE = "Price";
	public static final String IAPPAYLOAD_PRICEVAL = "PriceVal";
	public static final String IAPPAYLOAD_CURRENCY = "Currency";
	public static final String IAPPAYLOAD_NAME = "Name";
	public static final String IAPPAYLOAD_TYPE = "Type";
	public static final String IAPPAYLOAD_TRANSID = "TransId";
	public static final String IAPPAYLOAD_DATE = "Date";
	public static final String IAPPAYLOAD_SEQID = "SeqId";
	public static final String IAPPAYLOAD_RECEIPT = "Receipt";
	public static final String IAPPAYLOAD_RESULT = "Result";
	public static final String IAPPAYLOAD_ERROR = "Error";
	public static final String IAPPAYLOAD_VERIFIRE ="Verifire";
	
	
	/**
	 * Lowercase field names for HTTP requests; accept-language matches the standard header of that
	 * name.
	 */
	public static final String HTTP_KEY_DEVICE_TYPE ="device";
	public static final String HTTP_KEY_DEVICE_IDENTIFY ="did";
	public static final String HTTP_KEY_APP_VERSION ="version";
	public static final String HTTP_KEY_AUTH_HASH = "t-enc";
	public static final String HTTP_KEY_DEVICE_TIME = "device-time";
	public static final String HTTP_KEY_LANGUAGE = "accept-language";
	public static final String HTTP_KEY_PLATFORM ="platform";
	public static final String HTTP_KEY_BEGIN_DATE ="t-str";
	public static final String HTTP_KEY_OS_VERSION = "os-version";
	
	/**
	 * Field names for purchase server data, including the spellings signeture and r-valid, which
	 * must be kept exactly as written.
	 */
	public static final String PURCHASE_USER_ID_KEY = "ida";
	public static final String PURCHASE_SEQ_ID_KEY = "seq-id";
	public static final String PURCHASE_RECEIPT_KEY = "receipt";
	public static final String PURCHASE_VERIFIRE_KEY = "r-valid";
	public static final String PURCHASE_RECV_DATE_KEY = "receive-dt";
	public static final String PURCHASE_ERROR_CODE_KEY = "error-code";
	public static final String PURCHASE_PRODUCT_ID_KEY = "product-id";
	public static final String PURCHASE_RESULT_CODE_KEY = "result-code";
	public static final String PURCHASE_DIALOG_MSG_KEY = "dialog-msg";
	public static final String PURCHASE_HISTORY_KEY = "history";
	public static final String PURCHASE_RESTORE_JSON_KEY = "restore";
	public static final String PURCHASE_TRANSACTION_ID_KEY = "ts-id";
	public static final String PURCHASE_SIGNETURE_KEY ="signeture";
	
	/**
	 * Seven purchase and restore status codes, "0" through "6", held as strings rather than ints.
	 * Each value is distinct, and comparing them as text means a form such as "06" would not
	 * match.
	 */
	public static final String APP_FINISH_PURCHASE = "0";
	public static final String APP_FAILED_PURCHASE = "1";
	public static final String APP_DEFERRED_PURCHASE = "2";
	public static final String APP_SUCCESS_RESTORE = "3";
	public static final String APP_FINISH_RESTORE = "4";
	public static final String APP_FAILED_RESTORE = "5";
	public static final String APP_REFRESH_PRODUCTS = "6";
	
	/**
	 * Request code 10000 should stay distinct from any other request code the same activity uses,
	 * so that returned results can be told apart.
	 */
	public static final int REQUESTCODE_IAB = 10000;

	/**
	 * Three distinct web view modes numbered 0 to 2.
	 */
	public static final int WEBVIEWMODE_NORMAL=0;
	public static final int WEBVIEWMODE_NOLAUNCH=1;
	public static final int WEBVIEWMODE_INQUIRY=2;
}
