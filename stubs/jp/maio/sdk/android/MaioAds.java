package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maio SDK: no network, one zone. After init nothing can be shown until a test
 * hands a movie (setCanShow); show plays it, and the user's part (finishShown) or a failure (fail)
 * ends it. Callbacks go to the listener given to init, on the main Looper.
 */
public final class MaioAds {

	private static final String ZONE_ID = "zone";
	private static final int DURATION = 30;

	private static MaioAdsListener sListener;
	private static boolean sCanShow;

	public static void init(Activity pActivity, String pMediaId, MaioAdsListener pListener) {
		sListener = pListener;
		sCanShow = false;
		post(() -> pListener.onInitialized());
	}

	public static boolean canShow() {
		return sListener != null && sCanShow;
	}

	public static void show() {
		if (!canShow()) return;
		final MaioAdsListener pListener = sListener;
		post(() -> { pListener.onOpenAd(ZONE_ID); pListener.onStartedAd(ZONE_ID); });
	}

	/** Test hook: a movie is ready (true) or gone (false). */
	public static void setCanShow(boolean bCanShow) {
		if (sListener == null || sCanShow == bCanShow) return;
		sCanShow = bCanShow;
		final MaioAdsListener pListener = sListener;
		post(() -> pListener.onChangedCanShow(ZONE_ID, bCanShow));
	}

	/** Test hook, the user's part: the movie shown ends, watched to the end or skipped, and is closed. */
	public static void finishShown(boolean bSkipped) {
		if (sListener == null) return;
		final MaioAdsListener pListener = sListener;
		post(() -> {
			pListener.onFinishedAd(bSkipped ? DURATION / 2 : DURATION, bSkipped, DURATION, ZONE_ID);
			pListener.onClosedAd(ZONE_ID);
		});
	}

	/** Test hook: the SDK fails for this reason. */
	public static void fail(FailNotificationReason eReason) {
		if (sListener == null) return;
		final MaioAdsListener pListener = sListener;
		post(() -> pListener.onFailed(eReason, ZONE_ID));
	}

	private static void post(Runnable pTask) {
		new Handler(Looper.getMainLooper()).post(pTask);
	}
}
