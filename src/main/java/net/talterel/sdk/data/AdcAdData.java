/*
 * Holds one ad entry from the ad list: ids, texts, images, prices, interstitial images, banner and
 * landing-page data, and tag-ad fields. Values are set one by one through setters and read through
 * the few getters.
 */
package net.talterel.sdk.data;

import java.util.EnumSet;

/**
 * @brief 広告リストの1件(記事)を格納するクラス
 * typeが"3"はタグ広告で、aspCount回(残りaspCounter)表示する
 */
public final class AdcAdData {

	/** インタースティシャル画像の有無 */
	public enum AdcInterstitialState {
		/**
		 * A plain enum with no values attached; stored combinations go in the EnumSet field.
		 */
		ADC_INTERSTITIAL_HAS_NONE,
		ADC_INTERSTITIAL_HAS_PORTRAIT,
		ADC_INTERSTITIAL_HAS_LANDSCAPE,
		ADC_INTERSTITIAL_HAS_BOTH
	}

	/**
	 * String fields stay null until set. A null or empty impUrl makes AdcController.sendImpression
	 * send nothing, and articleId is part of the conversion key in AdcConversionController.
	 */
	private String articleId, appId, marketId, title, description, detail, cvCondition, linkUrl, marketName, type;
	private String imageIcon, imageIcon144, appSearcher, category, impUrl, conversionActionType, interstitialP, interstitialL;
	private String aspName, jsBaseUrl, jsTag;
	/**
	 * Number fields start at 0. The setters store any value as given, so keeping aspCounter
	 * between 0 and aspCount is up to the caller.
	 */
	private int reward, categoryId, price, oldPrice, aspCounter, aspCount;
	private float point;
	/**
	 * All three flags start false.
	 */
	private boolean hasInterstitialL, isInstalled, isJS;
	/**
	 * Null until set; an EnumSet can hold several states at once.
	 */
	private EnumSet<AdcInterstitialState> interstitialState;
	/**
	 * Each banner stays null until set, so callers must check before use.
	 */
	private AdcAdBannerListData bigBannerData, rectangleBannerData;
	private AdcAdLandingPageData landingPageData;

	public String getArticleId() { return articleId; }
	public void setArticleId(String articleId) { this.articleId = articleId; }
	public void setAppId(String appId) { this.appId = appId; }
	public void setMarketId(String marketId) { this.marketId = marketId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDetail() { return detail; }
	public void setDetail(String detail) { this.detail = detail; }
	public void setCvCondition(String cvCondition) { this.cvCondition = cvCondition; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	public void setMarketName(String marketName) { this.marketName = marketName; }
	/**
	 * The type is kept as a string, so tag ads are recognized by comparing with "3", not by
	 * number.
	 */
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public void setImageIcon(String imageIcon) { this.imageIcon = imageIcon; }
	public void setImageIcon144(String imageIcon144) { this.imageIcon144 = imageIcon144; }
	public String getAppSearcher() { return appSearcher; }
	public void setAppSearcher(String appSearcher) { this.appSearcher = appSearcher; }
	public void setReward(int reward) { this.reward = reward; }
	public void setPoint(float point) { this.point = point; }
	public void setCategory(String category) { this.category = category; }
	public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
	public String getImpUrl() { return impUrl; }
	public void setImpUrl(String impUrl) { this.impUrl = impUrl; }
	public void setPrice(int price) { this.price = price; }
	public void setOldPrice(int oldPrice) { this.oldPrice = oldPrice; }
	public void setConversionActionType(String conversionActionType) { this.conversionActionType = conversionActionType; }
	public void setHasInterstitialL(boolean hasInterstitialL) { this.hasInterstitialL = hasInterstitialL; }
	public void setInterstitialP(String interstitialP) { this.interstitialP = interstitialP; }
	public void setInterstitialL(String interstitialL) { this.interstitialL = interstitialL; }
	public void setInterstitialState(EnumSet<AdcInterstitialState> interstitialState) { this.interstitialState = interstitialState; }
	public void setInstalled(boolean isInstalled) { this.isInstalled = isInstalled; }
	public AdcAdBannerListData getBigBannerData() { return bigBannerData; }
	public void setBigBannerData(AdcAdBannerListData bigBannerData) { this.bigBannerData = bigBannerData; }
	public AdcAdBannerListData getRectangleBannerData() { return rectangleBannerData; }
	public void setRectangleBannerData(AdcAdBannerListData rectangleBannerData) { this.rectangleBannerData = rectangleBannerData; }
	/**
	 * The getters only read the stored counters; nothing here counts them down.
	 */
	public int getAspCounter() { return aspCounter; }
	public void setAspCounter(int aspCounter) { this.aspCounter = aspCounter; }
	public int getAspCount() { return aspCount; }
	public void setAspCount(int aspCount) { this.aspCount = aspCount; }
	public String getAspName() { return aspName; }
	public void setAspName(String aspName) { this.aspName = aspName; }
	public String getJsBaseUrl() { return jsBaseUrl; }
	public void setJsBaseUrl(String jsBaseUrl) { this.jsBaseUrl = jsBaseUrl; }
	public String getJsTag() { return jsTag; }
	public void setJsTag(String jsTag) { this.jsTag = jsTag; }
	public void setJS(boolean isJS) { this.isJS = isJS; }
	public void setLandingPageData(AdcAdLandingPageData landingPageData) { this.landingPageData = landingPageData; }
}
