/*
 * Holds the thumbnail shown for a landing page, filled from one JSON object by the constructor and
 * then freely changed through plain setters. Each of the five keys is optional, and an absent key
 * leaves its field null. The link URL is the only value altered on input, gaining a raw_idfa
 * parameter from AdcUtils.getIDFARaw() in the same way as the banner link. The setters store
 * values exactly as passed, with no such suffix.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import net.talterel.sdk.util.AdcUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief サムネイル情報を表すデータを格納するクラス
 */
public final class AdcAdLpThumbnailData implements Serializable {
	private static final long serialVersionUID = 6962558986115153930L;
	private String catchCopy = null;
	private String linkUrl;
	private String impUrl;
	private String freeSizeImageUrl;
	private String fixedSizeImageUrl;
	/** サムネイルのJSONオブジェクトキー（キャッチコピー） */
	private static final String CATCH_COPY = "catch_copy";
	/** サムネイルのJSONオブジェクトキー（リンク先URL） */
	private static final String LINK_URL = "link_url";
	/** サムネイルのJSONオブジェクトキー（imp URL） */
	private static final String IMP_URL = "beacon_url";
	/** サムネイルのJSONオブジェクトキー（フリーイメージ） */
	private static final String FREE_SIZE_IMAGE_URL = "free_size_image_url";
	/** サムネイルのJSONオブジェクトキー（固定イメージ） */
	private static final String FIXED_SIZE_IMAGE_URL = "fixed_size_image_url";
	
	/**
	 * @brief AdcAdLpThumbnailDataクラスの初期化処理
	 * @param jsonObject サムネイル情報のJSOObject
	 * @exception JSONException <br/>jsonデータ解析エラー
	 */
	public AdcAdLpThumbnailData(final JSONObject jsonObject) throws JSONException {
		super();
		
		// catchCopy already starts null from its declaration, so unlike the other fields it needs
		// no reset before the key check.
		if(jsonObject.has(CATCH_COPY)){
			this.catchCopy = jsonObject.getString(CATCH_COPY);
		}
		
		this.linkUrl = null;
		if(jsonObject.has(LINK_URL)){
            // Same rule as the banner link: '&' is added only when the URL does not already end
            // with it. With a non-null ID value V, 'p?a=1' and 'p?a=1&' both become
            // 'p?a=1&raw_idfa=V'. Without an ID the URL is copied unchanged.
            if(AdcUtils.getIDFARaw() != null){
                if(jsonObject.getString(LINK_URL).endsWith("&")){
                    this.linkUrl = jsonObject.getString(LINK_URL) + "raw_idfa=" + AdcUtils.getIDFARaw();
                }else{
                    this.linkUrl = jsonObject.getString(LINK_URL) + "&raw_idfa=" + AdcUtils.getIDFARaw();
                }
            }else{
                this.linkUrl = jsonObject.getString(LINK_URL);
            }
		}
		
		this.impUrl = null;
		if(jsonObject.has(IMP_URL)){
			this.impUrl = jsonObject.getString(IMP_URL);
		}
		
		// The free-size and fixed-size image URLs are read independently, so either, both or
		// neither may be null, and nothing here picks one over the other.
		this.freeSizeImageUrl = null;
		if(jsonObject.has(FREE_SIZE_IMAGE_URL)){
			this.freeSizeImageUrl = jsonObject.getString(FREE_SIZE_IMAGE_URL);
		}
		
		this.fixedSizeImageUrl = null;
		if(jsonObject.has(FIXED_SIZE_IMAGE_URL)){
			this.fixedSizeImageUrl = jsonObject.getString(FIXED_SIZE_IMAGE_URL);
		}
	}
	
	/* (非 Javadoc)
	 * @brief 各データをtoStringで表すメソッド
	 * @return 各データ
	 */
	@Override
	public String toString() {
		// All five fields are printed, with null ones shown as 'null'.
		return "AdcAdLpThumbnailData [linkUrl=" + linkUrl + ", fixedSizeImageUrl=" + fixedSizeImageUrl + ", impUrl=" + impUrl + ", freeSizeImageUrl=" + freeSizeImageUrl + ", catchCopy=" + catchCopy + "]";
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに設定されているキャッチコピーを取得する
	 * @return キャッチコピー
	 */
	public String getCatchCopy(){
		return catchCopy;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトにキャッチコピーを設定する
	 * @param catchCopy キャッチコピー
	 */
	public void setCatchCopy(final String catchCopy){
		this.catchCopy = catchCopy;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに設定されているリンク先URLを取得する
	 * @return リンク先URL
	 */
	public String getLinkUrl(){
		return this.linkUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトにリンク先URLを設定する
	 * @param linkUrl リンク先URL
	 */
	public void setLinkUrl(final String linkUrl){
		// Replaces the link exactly as given; unlike the constructor, it appends no raw_idfa
		// parameter.
		this.linkUrl = linkUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに設定されているimp URLを取得する
	 * @return imp URL
	 */
	public String getImpUrl(){
		return this.impUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトにimp URLを設定する
	 * @param impUrl imp URL
	 */
	public void setImpUrl(final String impUrl){
		this.impUrl = impUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに設定されているフリーイメージを取得する
	 * @return フリーイメージ
	 */
	public String getFreeSizeImageUrl(){
		return this.freeSizeImageUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトにフリーイメージを設定する
	 * @param freeSizeImageUrl フリーイメージ
	 */
	public void setFreeSizeImageUrl(final String freeSizeImageUrl){
		this.freeSizeImageUrl = freeSizeImageUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに設定されている固定イメージを取得する
	 * @return 固定イメージ
	 */
	public String getFixedSizeImageUrl(){
		return this.fixedSizeImageUrl;
	}
	
	/**
	 * @brief AdcAdLpThumbnailDataオブジェクトに固定イメージを設定する
	 * @param fixedSizeImageUrl 固定イメージ
	 */
	public void setFixedSizeImageUrl(final String fixedSizeImageUrl){
		this.fixedSizeImageUrl = fixedSizeImageUrl;
	}
}
