/*
 * A process-wide LRU cache of image bytes keyed by URL, bounded by total byte size rather than by
 * the number of entries.
 */
package net.talterel.sdk.util;

import android.util.LruCache;

/**
 * 画像URLごとのバイト列キャッシュ(プロセス内、合計4MBまで)
 */
public final class ImageCache {

	private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			// Entries are sized in bytes. With three 2 MB images, the third put brings the total
			// to 6 MB, so the least recently used image is evicted.
			return value.length;
		}
	};

	private ImageCache() {
	}

	/** キャッシュ済みの画像、無ければnull */
	public static byte[] getImageByte(String url) {
		return (url == null) ? null : CACHE.get(url);
	}

	/** 画像を登録する(URLかデータがnullなら何もしない) */
	public static void setImage(String url, byte[] image) {
		if (url != null && image != null) {
			// LruCache synchronizes get and put, so download threads can share the cache.
			CACHE.put(url, image);
		}
	}
}
