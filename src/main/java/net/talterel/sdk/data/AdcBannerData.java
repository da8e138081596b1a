/*
 * Holds one banner ready to show: its HTML, base URL, link, article id and texts, plus JS and
 * animated-GIF flags and raw image bytes. Object fields stay null and flags stay false until they
 * are set.
 */
package net.talterel.sdk.data;

/**
 * @brief 表示するバナー1件(画像をdata URIで埋め込んだHTMLと付随情報)
 */
public final class AdcBannerData {
	private String html, baseURL, articleId, typeTag, linkUrl, title, description, detail;
	private boolean isJS, isAnimatedGIF;
	/**
	 * The setter stores the caller's array as it is, so later changes to that array show here.
	 */
	private byte[] imageByteArray;

	/**
	 * The HTML already embeds the image as a data URI.
	 */
	public String getHtml() { return html; }
	public void setHtml(String html) { this.html = html; }
	public void setBaseURL(String baseURL) { this.baseURL = baseURL; }
	public String getArticleId() { return articleId; }
	public void setArticleId(String articleId) { this.articleId = articleId; }
	public void setTypeTag(String typeTag) { this.typeTag = typeTag; }
	public void setJS(boolean isJS) { this.isJS = isJS; }
	public void setAnimatedGIF(boolean isAnimatedGIF) { this.isAnimatedGIF = isAnimatedGIF; }
	public String getLinkUrl() { return linkUrl; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	public void setImageByteArray(byte[] imageByteArray) { this.imageByteArray = imageByteArray; }
	public void setTitle(String title) { this.title = title; }
	public void setDescription(String description) { this.description = description; }
	public void setDetail(String detail) { this.detail = detail; }
}
