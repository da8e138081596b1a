/*
 * Holds the settings for fetching one slot's ads: the list endpoint, the per-request limit of 20,
 * and two media-side values that stay null until they are set.
 */
package net.talterel.sdk.config;

/**
 * 広告取得の設定
 */
public class AdcConfig {

	/** 広告リストの取得先 */
	private String adListUrl = "https://api.adserver.example/ad/list";
	/** 1回のリクエストで受け取る広告の上限 */
	private int appListCount = 20;
	/** 媒体側のユーザーID(LPのURLに付与) */
	private String suid;
	/** 媒体側の任意パラメータ(LPのURLに付与) */
	private String sad;

	public AdcConfig() {
		super();
	}

	public String getAdListUrl() { return adListUrl; }

	/** 広告リストの取得先を差し替える(検証用サーバーなど) */
	public void setAdListUrl(String adListUrl) { this.adListUrl = adListUrl; }

	public int getAppListCount() { return appListCount; }

	public void setAppListCount(int appListCount) { this.appListCount = appListCount; }

	public String getSuid() { return suid; }

	public void setSuid(String suid) { this.suid = suid; }

	public String getSad() { return sad; }

	public void setSad(String sad) { this.sad = sad; }
}
