/*
 * Static helpers shared by the SDK, most of them reading the one application Context that
 * setContext must store first. They resolve the media ID from manifest meta-data and read
 * per-media settings from SharedPreferences. They load the advertising ID once off the main thread
 * and hash it, and they keep a generated per-device UUID. They also decide whether an ad's package
 * conditions allow delivery.
 */
package net.talterel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import net.talterel.sdk.config.AdcConfig;

import org.json.JSONObject;

/**
 * SDK共通の処理(Context、媒体設定、端末ID、パッケージ判定)
 */
public final class AdcUtils {

	/**
	 * Only setContext writes this, always with the application Context, so the static field never
	 * holds an Activity.
	 */
	private static Context context;
	/**
	 * Both fields are volatile because the ID is loaded on a worker thread and read from other
	 * threads, including the main thread.
	 */
	private static volatile boolean isIdfaLoaded;
	private static volatile String idfaRaw;

	private AdcUtils() {
	}

	public static Context getContext() {
		return context;
	}

	/** Activityを渡してもアプリケーションのContextを保持する */
	public static void setContext(Context ctx) {
		context = (ctx == null) ? null : ctx.getApplicationContext();
	}

	/** 媒体ID: AndroidManifestのmeta-data "ADC_MEDIA_ID"、無ければパッケージ名 */
	public static String getAppMediaId(AdcConfig config) {
		try {
			// Needs setContext first; without the GET_META_DATA flag, metaData would be null.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get("ADC_MEDIA_ID") != null) {
				// String.valueOf because Android stores a numeric meta-data value as an Integer;
				// for example, 12345 comes back as "12345".
				return String.valueOf(meta.get("ADC_MEDIA_ID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			AdcLog.error(e.getMessage());
		}
		return context.getPackageName();
	}

	/** 広告リロード間隔(秒): 前回の広告リストのad_reload、未取得なら0(1回のみ表示) */
	public static int getAddReloadCount(AdcConfig config) {
		// Stored per media ID, and a media ID that never stored a value gets 0.
		return context.getSharedPreferences("ADC_AD_RELOAD", Context.MODE_PRIVATE).getInt(getAppMediaId(config), 0);
	}

	/** 1回のリクエストで受け取る広告の上限 */
	public static int getAppListCount(AdcConfig config) {
		return config.getAppListCount();
	}

	/**
	 * 広告ID、取得できない・トラッキング制限中ならnull
	 * 取得はメインスレッド以外での初回のみ(メインスレッドでは取得済みの値を返す)
	 */
	public static String getIDFARaw() {
		// Skipped on the main thread because getAdvertisingIdInfo blocks and refuses to run there.
		// Until a worker-thread call loads the ID, main-thread callers get null.
		if (!isIdfaLoaded && context != null && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				idfaRaw = (info == null || info.isLimitAdTrackingEnabled()) ? null : info.getId();
			} catch (Exception e) {
				AdcLog.error("advertising id:" + e);
			}
			// Set even after a failure, so a failed load is not retried and null stays.
			isIdfaLoaded = true;
		}
		return idfaRaw;
	}

	/** 広告IDのSHA-1(16進)、無ければnull */
	public static String getIDFA() {
		String raw = getIDFARaw();
		try {
			// %040x left-pads to 40 hex digits, the full 20-byte SHA-1. A digest whose first byte
			// is zero would otherwise lose its leading zeros.
			return (raw == null) ? null : String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(raw.getBytes("UTF-8"))));
		} catch (Exception e) {
			return null;
		}
	}

	/** 端末ごとのユーザーID(初回に生成して保存) */
	public static synchronized String getEuid() {
		// The method is synchronized so two first-time callers cannot each create and store a
		// different UUID.
		SharedPreferences pref = context.getSharedPreferences("ADC_EUID", Context.MODE_PRIVATE);
		if (!pref.contains("euid")) {
			// commit writes synchronously, so the read below sees the value just stored.
			pref.edit().putString("euid", UUID.randomUUID().toString()).commit();
		}
		return pref.getString("euid", null);
	}

	/** 配信条件のストアアプリ(store_app_searcher)が空かインストール済みなら配信可 */
	public static boolean canDeliveredAdData(String storeAppSearcher) {
		return TextUtils.isEmpty(storeAppSearcher) || isPackageInstalled(storeAppSearcher);
	}

	/** パッケージがインストール済みか(空ならfalse) */
	public static boolean isPackageInstalled(String packageName) {
		try {
			// getPackageInfo throws for a package that is not installed, so the catch is the usual
			// path to false.
			return !TextUtils.isEmpty(packageName) && context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** インストール済みアプリの広告も一覧に含めるか(含めない) */
	public static boolean useInstalledListItem(AdcConfig config) {
		return false;
	}

	/** target_package(カンマ区切り)が無いか、そのどれかがインストール済みなら配信可 */
	public static boolean checkPackageTargeting(JSONObject obj) {
		// For example, "a.b, c.d" checks a.b and then c.d. An empty value splits into one empty
		// name, which isPackageInstalled rejects, and the length check below then returns true.
		String targets = obj.optString("target_package", "").trim();
		for (String pkg : targets.split(",")) {
			if (isPackageInstalled(pkg.trim())) {
				return true;
			}
		}
		// Reached when targets are listed but none is installed, which gives false, or when there
		// are no targets, which gives true.
		return targets.length() == 0;
	}
}
