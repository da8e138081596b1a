package net.talterel.sdk;

/**
 * Ad-list JSON for the tests, in the ad server's format.
 */
public final class AdJson {

	/** A list page with ad_reload 1 and the given ads. */
	public static String page(String... ads) {
		return "{\"config\":{\"ad_reload\":1,\"rate\":100},\"ads\":[" + String.join(",", ads) + "]}";
	}

	/** A banner ad (type "1") linking to https://shop.example/ID. */
	public static String ad(String id, String image, String beacon) {
		return "{\"article_id\":\"" + id + "\",\"type\":\"1\",\"reward\":0,\"category_id\":1,\"beacon_url\":\"" + beacon
				+ "\",\"banner\":[{\"image_url\":\"" + image + "\",\"link_url\":\"https://shop.example/" + id
				+ "\",\"beacon_url\":\"" + beacon + "\"}]}";
	}

	/** A banner ad (type "1") with no banner image: nothing to show in a banner. */
	public static String bare(String id, String beacon) {
		return ad(id, "", beacon).replaceFirst("\\[\\{.*\\}\\]", "[]");
	}

	/** A tag ad (type "3") whose tag is <b>ID</b>, shown aspCount times. */
	public static String tag(String id, int aspCount, String beacon) {
		return "{\"article_id\":\"" + id + "\",\"type\":\"3\",\"reward\":0,\"category_id\":1,\"beacon_url\":\"" + beacon
				+ "\",\"asp_count\":" + aspCount + ",\"asp_name\":\"asp\",\"tag\":\"<b>" + id + "</b>\"}";
	}
}
