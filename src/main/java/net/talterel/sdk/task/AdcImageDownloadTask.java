/*
 * Loads an image by URL on a daemon thread. The byte cache is checked first, and a miss is
 * downloaded and cached. When a view was given, the decoded bitmap is handed to it on the view's
 * UI thread through post.
 */
package net.talterel.sdk.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.ImageCache;

/**
 * 画像をバックグラウンドで取得して{@link ImageCache}に入れるタスク
 */
public class AdcImageDownloadTask {

	/** 取得後に画像を表示するView(キャッシュするだけならnull) */
	private final ImageView imageView;

	public AdcImageDownloadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	/** 取得開始(キャッシュ済みなら通信しない)、失敗はログに残すだけ */
	public void execute(final String url) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] image = ImageCache.getImageByte(url);
					// Two tasks for the same uncached URL each download, and the later setImage
					// replaces the earlier entry.
					if (image == null) {
						image = AdcHttpClient.getImageByte(url);
						// A non-200 status gives null, so nothing is cached and the view is left
						// alone; an IOException goes to the catch.
						ImageCache.setImage(url, image);
					}
					if (image != null && imageView != null) {
						// decodeByteArray returns null for bytes it cannot decode, and
						// setImageBitmap then clears the view.
						final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					AdcLog.error("image download failed:" + url + " " + e);
				}
			}
		}, "AdcImageDownload");
		// A daemon thread, so a pending download never keeps the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
