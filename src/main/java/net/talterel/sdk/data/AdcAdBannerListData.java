/*
 * Builds one banner record from a JSON object. The constructor reads the link, image, impression
 * and animated-GIF keys once, and the getters only return what it stored, since the class has no
 * setters. Any absent key leaves its field at null or false instead of failing. A present key
 * whose value org.json cannot read as requested raises JSONException out of the constructor. Only
 * the link URL is changed on the way in, gaining a raw_idfa parameter from AdcUtils.getIDFARaw().
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import net.talterel.sdk.util.AdcUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief バナー広告の一覧を表すデータを格納するクラス
 */
public final class AdcAdBannerListData implements Serializable {
	/** シリアルID */
	private static final long serialVersionUID = -8733964703777927161L;
	/** openURL */
	private String linkUrl = null;
	/** image URL */
	private String imageUrl;
	/** imp URL */
	private String impUrl;
	/** アニメGIFフラグ */
	private boolean isAnimeGif;
	
	/** バナー情報のJSONオブジェクトキー（リンク先URL） */
	private static final String LINK_URL = "link_url";
	/** バナー情報のJSONオブジェクトキー（イメージURL） */
	private static final String IMAGE_URL = "image_url";
	/** バナー情報のJSONオブジェクトキー（imp URL） */
	private static final String IMP_URL = "beacon_url";
	/** バナー情報のJSONオブジェクトキー（アニメGIF） */
	private static final String ANIME_GIF = "anime_gif";
	
	/**
	 * @brief AdBannerListDataクラスのコンストラクタ
	 * @param jsonObject バナー情報のJSOObject
	 * @exception JSONException <br/>jsonデータ解析エラー
	 */
	public AdcAdBannerListData(final JSONObject jsonObject) throws JSONException {
		super();
		
		// When link_url is present and AdcUtils.getIDFARaw() is non-null, that value is appended
		// as a raw_idfa parameter, joined with '&' unless the URL already ends in one. With ID
		// value V, 'p?a=1' becomes 'p?a=1&raw_idfa=V', and 'p?a=1&' also becomes
		// 'p?a=1&raw_idfa=V'. With no ID the URL is kept as it is, and with no key linkUrl stays
		// at its null default.
		if(jsonObject.has(LINK_URL)){
            if(AdcUtils.getIDFARaw() != null){
                if(jsonObject.getString(LINK_URL).endsWith("&")){
                    linkUrl = jsonObject.getString(LINK_URL) + "raw_idfa=" + AdcUtils.getIDFARaw();
                }else{
                    linkUrl = jsonObject.getString(LINK_URL) + "&raw_idfa=" + AdcUtils.getIDFARaw();
                }
            }else{
                linkUrl = jsonObject.getString(LINK_URL);
            }
		}
		
		imageUrl = null;
		if(jsonObject.has(IMAGE_URL)){
			imageUrl = jsonObject.getString(IMAGE_URL);
		}
		
		impUrl = null;
		if(jsonObject.has(IMP_URL)){
			impUrl = jsonObject.getString(IMP_URL);
		}
		
		isAnimeGif = false;
		if(jsonObject.has(ANIME_GIF)){
			// Only the exact integer 1 sets the flag, so 0, 2 or any other number leaves it false.
			// A value getInt cannot read as a number throws JSONException.
			if(jsonObject.getInt(ANIME_GIF) == 1){
				isAnimeGif = true;
			}
		}
	}

	@Override
	public String toString() {
		return "AdcAdBannerListData [linkUrl=" + linkUrl + ", imageUrl=" + imageUrl + ", impUrl=" + impUrl
				+ ", isAnimeGif=" + isAnimeGif + "]";
	}

	/**
	 * @brief リンク先URLを取得する
	 * @return リンク先URL
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * @brief バナー画像のURLを取得する
	 * @return バナー画像のURL
	 */
	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * @brief imp URLを取得する
	 * @return imp URL
	 */
	public String getImpUrl() {
		return impUrl;
	}
	
	/**
	 * @brief バナーのGIF区分を取得する
	 * @return 真：GIF
	 */
	public boolean isAnimeGif(){
		return isAnimeGif;
	}
}
