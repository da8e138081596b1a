package net.talterel.sdk.listener;

/**
 * ネットワーク状態の通知(メインスレッドで呼ばれる)
 */
public interface AdcNetworkNotifyListener {

	/** 広告サーバーに到達できない(名前解決・接続の失敗) */
	void onAdcRequestNotReachableStatusError();
}
