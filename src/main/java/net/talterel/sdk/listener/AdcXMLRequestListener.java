package net.talterel.sdk.listener;

/**
 * 広告リスト取得の結果通知(メインスレッドで呼ばれる)
 */
public interface AdcXMLRequestListener {

	/** 取得成功: 追加分は AdcController.getAddAdDataList() にある */
	void onAdcXMLRequestSucceful();

	/** 応答待ちのタイムアウト */
	void onAdcXMLRequestTimeout(Exception e);

	/** HTTPエラー、解析エラーなど */
	void onAdcXMLRequestError(Exception e);
}
