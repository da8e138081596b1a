/*
 * Holds shared constants for the in-app purchase flow and nothing else: intent keys and post flags
 * passed between activities, the billing service's response codes and bundle keys, this app's own
 * purchase error codes, and helper error codes counting down from -1000. The two message arrays
 * pair with these code sets. iab_msgs splits into nine entries whose index equals the response
 * code, so iab_msgs[7] starts "7:". iabhelper_msgs splits into eleven entries, "0:OK" and then
 * -1001 through -1010, so a helper code c sits at index -c - 1000; for example -1003 sits at 3.
 * There is no state and there are no methods.
 */
package com.talsavio.util;

public class IABPlayCode
{
	/* 支払い処理定数
         */
        //activityの行き来のための固定値
	static public final String POST_KEY_DATA_JSON = "kanben";
        //送信データのフラグ値
        static public final int POST_FLAG_SEND_ERROR_DATA = 13;
        /**
         * Values 10 to 13 and 90 are all distinct, so one int tells a receiver which kind of data
         * a post carries. They reuse numbers from the error codes below, so what a value means
         * depends on which set it was read as.
         */
        static public final int POST_FLAG_USER_CANCEL     = 12;
        static public final int POST_FLAG_RESEND_DBDATA   = 11;
        static public final int POST_FLAG_PURCHASE_DATA   = 10;
        static public final int POST_FLAG_ERROR_NO_BROWSER_DATA = 90;
        

        //チェーンメッセージの渡し
        static public final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
       
        /* google billing response code
        */
        public static final int 
        BILLING_RESPONSE_RESULT_OK                  = 0,
	BILLING_RESPONSE_RESULT_USER_CANCELED       = 1,
	BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2,
	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE    = 4,
	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR     = 5,
	BILLING_RESPONSE_RESULT_ERROR               = 6,
	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED  = 7,
	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED      = 8;

        /**
         * Bundle keys for the fields of billing replies. The single-purchase keys differ from the
         * *_LIST keys, so one purchase and a list of purchases are read with different keys.
         */
        public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
        public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
        public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
        /**
         * The int stored under this key is compared with the BILLING_RESPONSE_RESULT_* values 0 to
         * 8 above.
         */
        public static final String RESPONSE_CODE = "RESPONSE_CODE";
        public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
        public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
        public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
        public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

        /* iab error code
         */
        //******** iab original error codes **********//
        public static final int IAB_ERROR_NOT_JSON_DATA = 10, //サーバー⇒JSONデータがない
                        IAB_ERROR_JSON_CANNOT_GET_FROM_BROWSER = 11, //JSON取得出来ない
                        IAB_ERROR_JSON_CANNOT_PARSE = 12, //JSON パース出来ない
                        IAB_ERROR_MARKET_USER_CANCELED = 13, //ユーザーのキャンセル
                        //マーケット
                        IAB_ERROR_MARKET_UNKNOWN = 20, //不明エラー 
                        IAB_ERROR_MARKET_NOT_SUPPORT = 21, //v3にサポートされない
                        IAB_ERROR_MARKET_NO_PURCHASE_ID = 22, //購買id 無し
                        IAB_ERROR_MARKET_NETWORK_DOWN = 23, //ネットワークダウン
                        IAB_ERROR_MARKET_BY_MARKET_SV = 24, //サーバーによりはじけた
                        IAB_ERROR_MARKET_BY_DEVELOPER = 25, //デベロッパーペイロード数
                        //マーケットリトライ
                        IAB_ERROR_MARKET_RT_UNKNOWN = 30, //不明エラー 
                        IAB_ERROR_MARKET_RT_NOT_SUPPORT = 31, //v3にサポートされない
                        IAB_ERROR_MARKET_RT_NO_PURCHASE_ID = 32, //購買id 無し
                        IAB_ERROR_MARKET_RT_NETWORK_DOWN = 33, //ネットワークダウン
                        IAB_ERROR_MARKET_RT_BY_MARKET_SV = 34, //サーバーによりはじけた
                        IAB_ERROR_MARKET_RT_BY_DEVELOPER = 35, //デベロッパーペイロード数
                        //非同期
                        IAB_ERROR_ASYNC_NO_MAP = 51, //hashmapにすらない
                        //市場上エラー
                        IAB_ERROR_MARKET_ITEM_CANNOT_COSUMED = 60, // 市場上消費されない購買アイテム
                        IAB_ERROR_MARKET_ITEM_ALREADY_OWNED = 70, //すでに所有している本登録アイテム
                        IAB_ERROR_MARKET_ITEM_NOT_OWNED = 80; //所有してない本登録アイテムを消費しようとした

        //POST TYPE
        public static final int POST_FLAG_ERROR_NOMAP = 99;


	/**
	 * Each helper code is this base minus n; for example, -1000 - 5 = -1005 for a user cancel. All
	 * ten therefore lie below -1000 and cannot collide with the non-negative codes above.
	 */
	public static final int IABHELPER_ERROR_BASE             = -1000;
	public static final int IABHELPER_REMOTE_EXCEPTION       = -1001;
	public static final int IABHELPER_BAD_RESPONSE           = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED    = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED     = -1004;
	public static final int IABHELPER_USER_CANCELLED         = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN             = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR             = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION         = -1010;

        //エラーコードからエラーメッセージを取得する
        public static final String[] iab_msgs =
            ("0:OK/1:ユーザーキャンセル/2:原因不明/3:不可請求/4:アイテム使用不可" +
            "/5:開発者エラー/6:エラー/7:アイテムを既に所有している/8:アイテムを所有していない").split("/");

        //iabhelper error code
        public static final String[] iabhelper_msgs =
        ("0:OK/-1001:初期化時にRemote exceptionn発生/-1002:Bad response received/"+
        "-1003:Purchase signature の verification に失敗/-1004:Intentの送信に失敗した"+
        "/-1005:ユーザーキャンセル/-1006:不明な purchase response/"+
        "-1007:tokenを失った/-1008:不明なエラー/-1009:利用出来ないサブスクリプション/"+
        "-1010:無効な消費の試み").split("/");

}
