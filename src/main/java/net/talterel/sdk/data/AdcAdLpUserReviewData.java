/*
 * Reads one landing-page user review from a JSON object into three strings, each of which is null
 * when its key is absent.
 */
package net.talterel.sdk.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief ランディングページのユーザーレビュー1件を格納するクラス
 */
public final class AdcAdLpUserReviewData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized objects readable while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 2311869213574430512L;
	/** 投稿者名(無ければnull) */
	private String name;
	/** 評価(無ければnull) */
	private String rating;
	/** コメント(無ければnull) */
	private String comment;

	/**
	 * @param jsonObject レビューのJSONObject
	 * @exception JSONException <br/>jsonデータ解析エラー
	 */
	public AdcAdLpUserReviewData(final JSONObject jsonObject) throws JSONException {
		super();
		// has is checked first because getString throws JSONException for a missing key.
		name = jsonObject.has("name") ? jsonObject.getString("name") : null;
		rating = jsonObject.has("rating") ? jsonObject.getString("rating") : null;
		comment = jsonObject.has("comment") ? jsonObject.getString("comment") : null;
	}

	@Override
	public String toString() {
		// Prints all three fields, including nulls, for logging.
		return "AdcAdLpUserReviewData [name=" + name + ", rating=" + rating + ", comment=" + comment + "]";
	}
}
