package jp.maio.sdk.android;

/**
 * Stand-in for the maio SDK's listener: the callbacks of the movie ads.
 */
public interface MaioAdsListener {

	void onInitialized();

	void onChangedCanShow(String pZoneId, boolean bNewValue);

	void onOpenAd(String pZoneId);

	void onStartedAd(String pZoneId);

	void onFinishedAd(int iPlaytime, boolean bSkipped, int iDuration, String pZoneId);

	void onClosedAd(String pZoneId);

	void onClickedAd(String pZoneId);

	void onFailed(FailNotificationReason eReason, String pZoneId);
}
