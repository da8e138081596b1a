/*
 * Turns a landing-page JSON object into one record holding a single thumbnail, lists of
 * recommendation texts, user reviews and capture image URLs, and the seller and rating strings.
 * The constructor hands the thumbnail to AdcAdLpThumbnailData and each review to
 * AdcAdLpUserReviewData, so their parsing errors surface here as JSONException. After construction
 * the record is plain mutable state: every setter replaces a field outright. The getters hand out
 * the stored lists themselves, so changes made through them show up in this object.
 */
package net.talterel.sdk.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief ランディングページ情報を表すデータを格納するクラス
 */
public final class AdcAdLandingPageData implements Serializable {
	private static final long serialVersionUID = -4597935691951312051L;
	private AdcAdLpThumbnailData thumbnailData;
	private ArrayList<String> recommendationPointList;
	private String salesAccount;
	private String userRating;
	/**
	 * Never read from the JSON, so it stays null until setLpPageUrl is called, and toString leaves
	 * it out.
	 */
	private String lpPageUrl;
	private ArrayList<AdcAdLpUserReviewData> userReviewList;
	private ArrayList<String> captureList;
	
	/* ランディングページ情報のJSONオブジェクトキー（サムネイル） */
	private static final String THUMBNAIL = "thumbnail";
	/* ランディングページ情報のJSONオブジェクトキー（スライド画像） */
	private static final String CAPTURE = "capture";
	/* ランディングページ情報のJSONオブジェクトキー（推奨ポイント） */
	private static final String RECOMMENDATION_POINT = "recommendation_point";
	/* ランディングページ情報のJSONオブジェクトキー（販売会社情報） */
	private static final String SALES_ACCOUNT = "sales_account";
	/* ランディングページ情報のJSONオブジェクトキー（ユーザー評価） */
	private static final String USER_RATING = "user_rating";
	/* ランディングページ情報のJSONオブジェクトキー（コメント） */
	private static final String USER_REVIEW = "user_review";
	
	/* 推奨ポイントのJSONオブジェクトキー（説明文） */
	private static final String RECOMMENDATION_POINT_DESCRIPTION = "description";
	/* スライド画像のJSONオブジェクトキー（imgURL） */
	private static final String CAPTURE_IMAGE_URL = "image_url";
	
	
	/**
	 * @brief AdLpDataクラスのコンストラクタ
	 * @param jsonObject ランディングページ情報のJSOObject
	 * @exception JSONException <br/>jsonデータ解析エラー
	 */
	public AdcAdLandingPageData(final JSONObject jsonObject) throws JSONException {
		super();
		
		// サムネイルのデータ取得（先頭の要素のみ）
		if(jsonObject.has(THUMBNAIL)){
			// Only element 0 of the thumbnail array is parsed, and any later elements are ignored.
			// An empty array, like a missing key, leaves thumbnailData null, so callers of
			// getThumbnailData must handle null.
			final JSONArray thumbnailArray = jsonObject.getJSONArray(THUMBNAIL);
			if(0 < thumbnailArray.length()){
				final JSONObject thumbnailObject = thumbnailArray.getJSONObject(0);
				
				final AdcAdLpThumbnailData thumbnailData = new AdcAdLpThumbnailData(thumbnailObject);
				this.thumbnailData = thumbnailData;
			}
		}
		
		// 推奨ポイントのデータ取得
		this.recommendationPointList = new ArrayList<String>();
		// The list is created before the key check, so it is empty rather than null when
		// recommendation_point is absent. The key must hold an object whose description member is
		// an array of strings; if that member is missing, getJSONArray throws JSONException.
		if(jsonObject.has(RECOMMENDATION_POINT)){
			final JSONObject recommendationPointObject = jsonObject.getJSONObject(RECOMMENDATION_POINT);
			final JSONArray recommendationPointDescArray = recommendationPointObject.getJSONArray(RECOMMENDATION_POINT_DESCRIPTION);
			
			for(int i = 0; i < recommendationPointDescArray.length(); i++){
				final String recommendationPointDescObject = recommendationPointDescArray.getString(i);
				this.recommendationPointList.add(recommendationPointDescObject);
			}
		}
		
		// 販売会社情報のデータ取得
		this.salesAccount = null;
		// An absent sales_account or user_rating key leaves the matching field null, since each is
		// reset just before its check.
		if(jsonObject.has(SALES_ACCOUNT)){
			this.salesAccount = jsonObject.getString(SALES_ACCOUNT);
		}
		
		// ユーザー評価のデータ取得
		this.userRating = null;
		if(jsonObject.has(USER_RATING)){
			this.userRating = jsonObject.getString(USER_RATING);
		}
		
		final ArrayList<AdcAdLpUserReviewData> userReviewList = new ArrayList<AdcAdLpUserReviewData>();
		// ユーザーレビューのデータ取得
		if(jsonObject.has(USER_REVIEW)){
			final JSONArray userReviewArray = jsonObject.getJSONArray(USER_REVIEW);
			
			// Reviews keep their JSON order. Each element must be an object, and any failure
			// inside AdcAdLpUserReviewData aborts the whole constructor.
			for(int i = 0; i < userReviewArray.length(); i++){
				final JSONObject userReviewObject = userReviewArray.getJSONObject(i);
				final AdcAdLpUserReviewData userReviewData = new AdcAdLpUserReviewData(userReviewObject);
				userReviewList.add(userReviewData);
			}
		}
		// データを格納
		this.userReviewList = userReviewList;
		
		// キャプチャー画像のデータ取得
		this.captureList = new ArrayList<String>();
		if(jsonObject.has(CAPTURE)){
			final JSONArray captureArray = jsonObject.getJSONArray(CAPTURE);
			
			// Each capture element must be an object with an image_url entry, and only that URL is
			// kept, in array order. One element without it makes getString throw JSONException for
			// the whole record.
			for(int i = 0; i < captureArray.length(); i++){
				final JSONObject captureObject = captureArray.getJSONObject(i);
				this.captureList.add(captureObject.getString(CAPTURE_IMAGE_URL));
			}
		}
		
	}

	/* (非 Javadoc)
	 * @brief 各データをtoStringで表すメソッド
	 * @return 各データ
	 */
	@Override
	public String toString() {
		// String.valueOf prints a null thumbnail as 'null'. The three lists have toString called
		// on them directly, so they must not be null at this point.
		return "AdcAdLandingPageData [thumbnailList=" + String.valueOf(thumbnailData) + ", recommendationPointList=" + recommendationPointList.toString() + ", salesAccount=" + salesAccount + ", userRating=" + userRating + ", userReviewList=" + userReviewList.toString() + ", captureList=" + captureList.toString() + "]";
	}
	
	/**
	 * @brief AdcAdLandingPageDataオブジェクトに設定されているサムネイルを取得する
	 * @return サムネイル
	 */
	public AdcAdLpThumbnailData getThumbnailData(){
		return this.thumbnailData;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトにサムネイルを設定する
	 * @param thumbnailData サムネイル
	 */
	public void setThumbnailData(final AdcAdLpThumbnailData thumbnailData){
		this.thumbnailData = thumbnailData;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに設定されている推奨ポイントの一覧を取得する
	 * @return 推奨ポイントの一覧
	 */
	public ArrayList<String> getRecommendationPointList(){
		// Returns the stored list, not a copy, so adding to or clearing it changes this object;
		// the review and capture getters behave the same way.
		return this.recommendationPointList;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに推奨ポイントの一覧を設定する
	 * @param recommendationPointList <br/>推奨ポイントの一覧
	 */
	public void setRecommendationPointList(final ArrayList<String> recommendationPointList){
		this.recommendationPointList = recommendationPointList;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに設定されている販売会社を取得する
	 * @return 販売会社
	 */
	public String getSalesAccount(){
		return this.salesAccount;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに販売会社を設定する
	 * @param salesAccount <br/>販売会社
	 */
	public void setSalesAccount(final String salesAccount){
		this.salesAccount = salesAccount;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに設定されているユーザー評価を取得する
	 * @return ユーザー評価
	 */
	public String getUserRating(){
		return this.userRating;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトにユーザー評価を設定する
	 * @param userRating <br/>ユーザー評価
	 */
	public void setUserRating(final String userRating){
		this.userRating = userRating;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに設定されているユーザレビュー一覧を取得する
	 * @return ユーザレビュー一覧
	 */
	public ArrayList<AdcAdLpUserReviewData> getUserReviewList(){
		return this.userReviewList;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトにユーザレビュー一覧を設定する
	 * @param userReviewList <br/>ユーザレビュー一覧
	 */
	public void setUserReviewList(final ArrayList<AdcAdLpUserReviewData> userReviewList){
		this.userReviewList = userReviewList;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトに設定されているキャプチャー画像一覧を取得する
	 * @return キャプチャー画像一覧
	 */
	public ArrayList<String> getCaptureList(){
		return this.captureList;
	}
	
	/**
	 * @brief AdLandingPageDataオブジェクトにキャプチャー画像一覧を設定する
	 * @param captureList <br/>キャプチャー画像一覧
	 */
	public void setCaptureList(final ArrayList<String> captureList){
		this.captureList = captureList;
	}
	/**
	 * @return lpPageUrl
	 */
	public String getLpPageUrl() {
		return lpPageUrl;
	}
	/**
	 * @param lpPageUrl セットする lpPageUrl
	 */
	public void setLpPageUrl(String lpPageUrl) {
		this.lpPageUrl = lpPageUrl;
	}
}
