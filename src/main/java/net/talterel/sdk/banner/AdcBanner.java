/*
 * Runs one banner ad slot: load() starts a Timer whose tasks post onto a Handler, and the first
 * task asks the controller for a page of ad data with this object as listener. Each non-empty page
 * is merged into dataList, with the first page shuffled in blocks by adcSort, and a display task
 * is then scheduled either once or every second, depending on the reload interval. randomAd picks
 * the earliest usable entry, builds an HTML page for it, sends an impression, hands the result to
 * the listener and then consumes the entry, asking for another page when stock runs low. The flags
 * isJsonRequest, isPause and isRandomAdStart and the counters randomAdCount and pageCount are
 * shared by the request callbacks, the posted tasks and pause(), stop() and load(). Nothing is
 * fetched until load() is called, and stop() tears that state down again.
 */
package net.talterel.sdk.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.AdcExtensionsConstants;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdBannerListData;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.data.AdcBannerData;
import net.talterel.sdk.exception.AdcContextNullPointerException;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.listener.AdcBannerListener;
import net.talterel.sdk.listener.AdcNetworkNotifyListener;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.task.AdcImageDownloadTask;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.util.ImageCache;

/**
 * バナー広告の抽象化クラス
 *
 */
public final class AdcBanner implements AdcExtensionsConstants, AdcConstants, AdcNetworkNotifyListener, AdcXMLRequestListener {
	
	/**
	 * バナータイプ
	 */
	public enum BannerType {
		/**
		 * The type picks the request type sent to the controller, the image taken from each entry
		 * (rectangle or big banner) and the chk_size value written into the page (320 for BANNER,
		 * 300 otherwise).
		 */
		BANNER, 
		RECTANGLE_BANNER
	}	
	
	/**
	 * 受信失敗種別
	 */
	public enum BannerFailResult {
		/**
		 * Timeouts and unreachable-network callbacks report ERROR_NETWORK. Request errors and an
		 * empty first page report ERROR_NOT_FOUND. randomAd reports ERROR_NO_SUPPORT_IMAGE when
		 * the chosen image cannot be turned into Base64 text.
		 */
		ERROR_NETWORK,			// 通信エラー
		ERROR_NOT_FOUND,		// データが受信できない
		ERROR_NO_SUPPORT_IMAGE	// 表示サポートしていない画像(SVGなど)を受け取った時
	}	
	
	/** コントローラ **/
	private AdcController ctrl;
	
	/** バナータイプ **/
	private BannerType bannerType;
	
	/** バナーデータ取得イベントを返すクラス */
	private Object bannerReceiveObject;
	
	/** JSONタイマタスク **/
	private Timer mainTimer;
	
	/** 広告リロード間隔(**1000ミリ秒単位) **/
	private int adReload;
	
	/** 配信データ **/
	private ArrayList<AdcAdData> dataList;
	
	// JSON取得中
	private boolean isJsonRequest;
	
	// 一時停止
	private boolean isPause;
	
	// ランダム広告が起動されたか
	private boolean isRandomAdStart;
	
	// リクエストを出す間隔
	private int randomAdCount;
	
	/**
	 * Starts at 1 and grows by one for each non-empty page received. While it is 1, the next
	 * successful result replaces dataList instead of being appended to it.
	 */
	private int pageCount;
	
	/**
	 * Created in init, so it is bound to the Looper of the thread that built this banner. Every
	 * timer task posts its work here, which means requestData and randomAd run on that thread
	 * rather than on the Timer thread.
	 */
	private Handler mHandler;
	
	/** バナー種別でタグ出し分け */
    private String typeTag = null;
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param object バナーデータを受け取るクラス{@link AdcBannerListener}を実装したインスタンスを指定します
	 * @param bannerType {@link AdcBanner.BannerType}
	 * @throws AdcSecurityException
	 */
	public AdcBanner(Object object, BannerType bannerType) throws AdcSecurityException {
		// Uses a fresh AdcConfig and the DEFAULT optional properties.
		this(object, bannerType, new AdcConfig(), AdcController.OptionalPropertiesType.DEFAULT);
	}
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param object バナーデータを受け取るクラス{@link AdcBannerListener}を実装したインスタンスを指定します
	 * @param bannerType {@link AdcBanner.BannerType}
	 * @param config {@link AdcConfig}
	 * @throws AdcSecurityException
	 */
	public AdcBanner(Object object, BannerType bannerType, AdcConfig config) throws AdcSecurityException {
		// Uses the DEFAULT optional properties together with the given config.
		this(object, bannerType, config, AdcController.OptionalPropertiesType.DEFAULT);
	}
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param object バナーデータを受け取るクラス{@link AdcBannerListener}を実装したインスタンスを指定します
	 * @param bannerType {@link AdcBanner.BannerType}
	 * @param type {@link AdcController.OptionalPropertiesType}
	 * @throws AdcSecurityException
	 */
	public AdcBanner(Object object, BannerType bannerType, AdcController.OptionalPropertiesType type) throws AdcSecurityException {
		// Uses a fresh AdcConfig together with the given properties type.
		this(object, bannerType, new AdcConfig(), type);
	}
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param object バナーデータを受け取るクラス{@link AdcBannerListener}を実装したインスタンスを指定します
	 * @param bannerType {@link AdcBanner.BannerType}
	 * @param config {@link AdcConfig}
	 * @param type {@link AdcController.OptionalPropertiesType}
	 * @throws AdcSecurityException
	 */
	public AdcBanner(Object object, BannerType bannerType, AdcConfig config, AdcController.OptionalPropertiesType type) throws AdcSecurityException {
		// Every constructor ends here. Callbacks only reach the receiver if it implements
		// AdcBannerListener; for any other object the failures and loaded ads are silently
		// dropped.
		init(object, bannerType, config, type);
	}	
	
	/**
	 * 初期化処理
	 * 
	 * @param obj　バナーデータを受け取るクラス
	 * @param type バナータイプ
	 * @throws AdcSecurityException
	 */
	private void init(Object obj, BannerType type, AdcConfig config, AdcController.OptionalPropertiesType optType) throws AdcSecurityException {
		
		// A shared context is needed before the controller is built. If none is set, the receiver
		// is used as the context when it is an Activity; any other receiver makes construction
		// fail.
		if (AdcUtils.getContext() == null){
			if (obj instanceof Activity) {
				AdcUtils.setContext((Activity) obj);
			}else{
				throw new AdcContextNullPointerException();
			}
		}
		
		// A null config is replaced, so the controller always receives one.
		if (config == null) { config = new AdcConfig(); }
		ctrl = new AdcController(optType, config);
		
		// Anything other than RECTANGLE_BANNER, including null, is requested as a plain banner.
		if (type == BannerType.RECTANGLE_BANNER){
			ctrl.getXmlController().setBannerType(AdcController.AdcBannerReqeustType.ADC_BRT_RECTANGLE_BANNER);			
		}else{
			ctrl.getXmlController().setBannerType(AdcController.AdcBannerReqeustType.ADC_BRT_BANNER);
		}	
		AdcLog.debug("URL11:BannerType:" + ctrl.getXmlController().getBannerType());
		
		bannerType = type;
		bannerReceiveObject = obj;
		
		// 初期化
		isJsonRequest = false;
		isPause = false;
		isRandomAdStart = false;
		adReload = 0;
		randomAdCount = 0;
		pageCount = 1;
		
		// This must run on a thread that has a Looper, because the no-argument Handler binds to
		// the current thread's Looper.
		mHandler = new Handler();
		
		// The small information icon is fetched into ImageCache ahead of time so that randomAd can
		// inline it as Base64 text. When it is already cached, no download starts.
		String url = "http://cdn.adserver.example/adimage/info.png";	
		if (ImageCache.getImageByte(url) == null){
			AdcImageDownloadTask task = new AdcImageDownloadTask(null);
			task.execute(url);
		}	
		
		// The same prefetch is done for the wide information label, which the page shows in the
		// link to the information site.
		url = "http://cdn.adserver.example/adimage/info_l.png";	
		if (ImageCache.getImageByte(url) == null){
			AdcImageDownloadTask task = new AdcImageDownloadTask(null);
			task.execute(url);
		}			
	}
	
	/**
	 * Three cases. An empty first page is reported as not found. An empty later page means the
	 * pages have run out, so paging restarts from page 1. Otherwise the page is stored and the
	 * display task is started once.
	 */
	@Override
	public void onAdcXMLRequestSucceful() {
		AdcLog.debug("onAdcXMLRequestSucceful["+ctrl.getAddAdDataList().size()+"]");
		
		if (ctrl.getAddAdDataList().size() == 0 && pageCount == 1){
			AdcLog.debug("最初のページでデータ無し");
			if (bannerReceiveObject instanceof AdcBannerListener){
				((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NOT_FOUND);
			}		
		}
		else if (ctrl.getAddAdDataList().size() == 0){
			// 2ページ目以降無しの時になる
			AdcLog.debug("2ページ目以降無し");
			// Paging is reset and the controller's list is cleared before an immediate new
			// request. isJsonRequest is cleared first so that the posted task's in-flight guard
			// does not skip it.
			pageCount = 1;	
			isJsonRequest = false;
			ctrl.resetDataList();
			mainTimer.schedule(new RequestBannerListDataTimerTask(), 0);
		}
		else{
			AdcLog.debug("それ以外");
			
			if (pageCount == 1){
				// Only the first page is shuffled. Later pages are appended in the order received,
				// behind whatever is still unshown.
				dataList = adcSort(ctrl.getAddAdDataList());
			}else{
				dataList.addAll(ctrl.getAddAdDataList());
			}
			pageCount++;

			// The display task is scheduled only until the first ad has been shown, because
			// isRandomAdStart becomes true at the end of randomAd. With adReload at 0 it runs
			// once; otherwise it ticks every 1000 ms and counts the interval down itself.
			if (!isRandomAdStart && mainTimer != null) {
				if (adReload == 0) {
					// 最初の1回のみ起動
					mainTimer.schedule(new RandomAdTimerTask(), 0);						
					AdcLog.verbose("1回のみ");
				} else {
					// 一定間隔を置いて起動
					mainTimer.schedule(new RandomAdTimerTask(), 0, 1000);
					AdcLog.verbose("定期的");
				}
			}
		}
		
		// Cleared on every path so that the next RequestBannerListDataTimerTask can issue a
		// request.
		isJsonRequest = false;
	}	

	/**
	 * 配信順序ソート
	 * 先頭から最大5個ずつのまとまりごとにシャッフルする
	 */
	private ArrayList<AdcAdData> adcSort(ArrayList<AdcAdData> list) {
		// Lists of 0 or 1 entries are returned as they are. For anything longer, the list passed
		// in is drained by remove(0) and a new list is returned.
		if (list.size() > 1) {
			int sortMax = ADC_BANNER_SORT_RANGE_COUNT;
			
			// ソート最大個数に満たなければリストの個数を使う
			if (list.size() < sortMax) {
				sortMax = list.size();
			}
			// 必要ソート数計算
			int needTrip = (int) Math.ceil((double) list.size() / (double) sortMax);
			
			// 新リスト作成
			ArrayList<AdcAdData> endSort = new ArrayList<AdcAdData>();
			for (int i = 0; i < needTrip; i++) {
				ArrayList<AdcAdData> doSortList = new ArrayList<AdcAdData>();
				// 最後は現在のソート数よりソート最大個数が大きくなる為
				if(sortMax > list.size()) { sortMax = list.size();}
				//ソート
				for (int j = 0; j < sortMax; j++) {
					doSortList.add(list.remove(0));
				}
				
				//シャッフルしてAddAll
				Collections.shuffle(doSortList);
				endSort.addAll(doSortList);
			}
			// セット
			list = endSort;
		}
		return list;
	}	
	
	/**
	 * Only reports a network failure and clears the in-flight flag. pageCount and the controller's
	 * list are kept, so the next request carries on from the same point.
	 */
	@Override
	public void onAdcXMLRequestTimeout(Exception e) {
		AdcLog.debug("onAdcXMLRequestTimeout");
		if (bannerReceiveObject instanceof AdcBannerListener){
			((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NETWORK);
		}
		isJsonRequest = false;
	}

	@Override
	public void onAdcXMLRequestError(Exception e) {
		// Unlike a timeout, an error also resets paging, so the next request starts again from
		// page 1.
		AdcLog.debug("onAdcXMLRequestError");	
		if (bannerReceiveObject instanceof AdcBannerListener){
			((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NOT_FOUND);
		}
		isJsonRequest = false;		
		ctrl.resetDataList();
		pageCount = 1;
	
	}	
	
	/**
	 * ネットワーク到達不可
	 */
	@Override
	public void onAdcRequestNotReachableStatusError() {
		// Reports a network failure and then fully stops the banner. Showing ads again requires a
		// new call to load().
		AdcLog.debug("onAdcRequestNotReachableStatusError");
		if (bannerReceiveObject instanceof AdcBannerListener){
			((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NETWORK);
		}		
		this.stop();		
	}	
	
	/**
	 * バナー種別タグの設定
	 */
	public void setTypeTag(String typeTag) {
		// The tag is copied into every AdcBannerData that randomAd builds after this call.
		this.typeTag = typeTag;
	}
	
	/**
	 * バナーのロード<br>
	 * インスタンス生成時に起動されません
	 * 明示的に行う場合はこのメソッドを起動してください
	 */
	public void load() {
		// A null timer means this is the first load or the first load after stop(). The reload
		// interval is read, the controller's list is cleared and the first page is requested right
		// away.
		if (mainTimer == null) {
			mainTimer = new Timer();
			
			adReload = AdcUtils.getAddReloadCount(ctrl.getConfig());
			AdcLog.verbose("this.adReload:" + this.adReload);
			
			ctrl.resetDataList();			
			
			// バナー取得開始
			mainTimer.schedule(new RequestBannerListDataTimerTask(), 0);	
					
		} else {
			// When the timer already exists, this is a resume after pause(). A repeating display
			// task picks up again on its own once isPause is false. With adReload at 0 there is no
			// repeating task, so one ad is shown immediately.
			isPause = false;
			if (adReload == 0) {
				// １回のみの時は再開はそのまま出力
				mainTimer.schedule(new RandomAdTimerTask(), 0);
			}
		}
	}
	
	/**
	 * バナーの一時停止<br>
	 * アプリケーションがフォーカスを失った時などに行う処理
	 */
	public void pause() {
		// Sets randomAdCount to 0, so the first tick after resuming shows an ad at once. The tick
		// takes the count to -1, which is not above 0, so it is reset to adReload and an ad is
		// displayed.
		if (mainTimer != null) {
			isPause = true;
			randomAdCount = 0;
		}
	}
	
	/**
	 * バナーの停止<br>
	 * アプリケーション終了時など停止する際に行う処理
	 */
	public void stop() {
		// Cancelling the Timer drops every scheduled task. The flags and counters are then
		// restored to their init values, so a later load() starts from scratch.
		if (mainTimer != null) {
			mainTimer.cancel();
			mainTimer = null;
		}
		// Tasks the timer has already posted must not run after the stop.
		mHandler.removeCallbacksAndMessages(null);
		isJsonRequest = false;
		isRandomAdStart = false;
		isPause = false;
		randomAdCount = 0;
		pageCount = 1;
		// dataList itself is kept. Because pageCount is back at 1, the first page after the next
		// load() replaces it.
		ctrl.resetDataList();
	}	
	
	/**
	 * データリクエスト
	 */
	public void requestData() {
		
		AdcLog.verbose("requestData");
		
		// The listener passed is this object, so the result comes back through the onAdcXMLRequest
		// callbacks, which clear isJsonRequest.
		if (bannerType == BannerType.RECTANGLE_BANNER){
			ctrl.requestDataList(AdcController.AdcBannerReqeustType.ADC_BRT_RECTANGLE_BANNER, this);
		}else{
			ctrl.requestDataList(AdcController.AdcBannerReqeustType.ADC_BRT_BANNER, this);
		}
	}		
	
	/**
	 * 配信データから広告を選出して表示データを作成
	 */	
	public synchronized void randomAd(){
		// 配信データ数異常時処理無し
		if (dataList == null || dataList.size() == 0){
			return;
		}else{
			AdcAdBannerListData ad = null;
			AdcAdData data = null;
			boolean isTagData = false;
			int tagIndex = 0;
			String url = "";

			// Entries are scanned in list order, and the earliest usable one wins. If a tag entry
			// comes before any image entry whose image can be fetched, the tag is shown. Otherwise
			// the loop breaks on that image entry, leaving data pointing at it for the steps
			// below.
			for(int i = 0 ; i < dataList.size(); i++){
				data = dataList.get(i);
				
				// Entries of type "3" are treated as tag entries. Only the index of the first one
				// is kept, and scanning continues past it.
				if(data.getType().equals("3")){
					// タグデータ
					if (!isTagData) { tagIndex = i; }
					isTagData = true;
				}
				else{
					if (bannerType == BannerType.RECTANGLE_BANNER){
						ad = data.getRectangleBannerData();
					}else{
						ad = data.getBigBannerData();
					}
					
					if (ad != null){
						// 画像キャッシュに無い時のみダウンロード
						boolean isError = false;
						try {
							AdcLog.verbose("表示対象:"+data.getArticleId()+":"+ad.getImageUrl());
							
							// サムネイル画像のダウンロードはスレッド管理
							final CountDownLatch downloaded = new CountDownLatch(1);	
							final AdcAdBannerListData targetAd = ad;					
							// The image is fetched on a separate thread, and the latch blocks the
							// calling thread, which is the Handler's thread, until that fetch
							// finishes or fails. countDown sits in finally, so await always
							// returns.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try{
										if (ImageCache.getImageByte(targetAd.getImageUrl()) == null){
											byte[] byteImageArray = AdcHttpClient.getImageByte(targetAd.getImageUrl());
											ImageCache.setImage(targetAd.getImageUrl(), byteImageArray);
										}
									}catch(Exception e){
										AdcLog.error(e.getMessage());
									}finally{
										downloaded.countDown();
									}
								}
							}).start();
							downloaded.await();
							// Success is judged by what is in the cache afterwards, not by the
							// download call. An image that is missing or failed makes this entry
							// unusable, and scanning moves on.
							isError = (ImageCache.getImageByte(targetAd.getImageUrl()) == null);
							
							// この広告は表示とする
							if (!isError){
								break;
							}
							ad = null;
							
						}catch(Exception e){
							AdcLog.error(e.getLocalizedMessage());
							ad = null;
						}
					}
				}
			}
			
			// インスタンス生成
			AdcBannerData adcData = new AdcBannerData();
			String html = "";			
			
			// html作成
			if (isTagData){
				data = dataList.get(tagIndex);
				AdcLog.debug("data.getAspName:" + data.getAspName());
				AdcLog.debug("data.getJsTag:" + data.getJsTag());
				url = data.getJsTag();
				StringBuilder sbHtml = new StringBuilder();
				sbHtml.append("<html>\n");
				sbHtml.append("<head>\n");
				if (bannerType == BannerType.BANNER){
					//320
					sbHtml.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.adserver.example/adimage/banner.css\">\n");	
			        sbHtml.append("<script type=\"text/javascript\">\n");	
			        sbHtml.append("var chk_size = 320;\n");
			        // The ASP name is escaped before it goes inside the quoted JavaScript string.
			        // The tag itself is then inserted into the page unchanged.
			        sbHtml.append("var chk_asp_name = \""+ escapeJsString(data.getAspName()) +"\";\n");
			        sbHtml.append("var chk_os = \"android\";\n");	
			     	sbHtml.append("</script>\n");	
			        sbHtml.append("<script type=\"text/javascript\" src=\"https://cdn.adserver.example/adimage/banner.js\" charset=\"utf8\">\n");	
			     	sbHtml.append("</script>\n");
				}else{
					//300
					sbHtml.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.adserver.example/adimage/banner.css\">\n");	
					sbHtml.append("<script type=\"text/javascript\">\n");	
					sbHtml.append("var chk_size = 300;\n");
					sbHtml.append("var chk_asp_name = \""+ escapeJsString(data.getAspName()) +"\";\n");
					sbHtml.append("var chk_os = \"android\";\n");	
					sbHtml.append("</script>\n");	
					sbHtml.append("<script type=\"text/javascript\" src=\"https://cdn.adserver.example/adimage/banner.js\" charset=\"utf8\">\n");	
					sbHtml.append("</script>\n");											
				}
				sbHtml.append("</head>\n");
				sbHtml.append("<body style=\"margin:0px;\">\n");
				sbHtml.append("<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n");
				sbHtml.append(url);
				sbHtml.append("\n");
				sbHtml.append("</div>\n");
				sbHtml.append("</body>\n");
				sbHtml.append("</html>");
				html = sbHtml.toString();
				
				adcData.setHtml(html);
				adcData.setArticleId(data.getArticleId());
				adcData.setTypeTag(typeTag);
				adcData.setJS(true);
				adcData.setAnimatedGIF(false);
				// The tag page is given its own base URL so that relative references in the tag
				// resolve against it. The whole entry is sent as the impression.
				adcData.setBaseURL(data.getJsBaseUrl());

				ctrl.sendImpression(data);
				
			}else if (ad == null){
				// No tag was found and no image could be fetched, so nothing is shown and the list
				// is left untouched.
				return;				
			}else{
				adcData.setLinkUrl(ad.getLinkUrl());
				
				String imageBase64 ="";
				byte[] imageByteArray = ImageCache.getImageByte(ad.getImageUrl());
				adcData.setImageByteArray(imageByteArray);
				
				adcData.setArticleId(data.getArticleId());
				adcData.setTypeTag(typeTag);
				adcData.setJS(false);
				String suffix = MimeTypeMap.getFileExtensionFromUrl(ad.getImageUrl());
				// Animation is decided only by the extension in the image URL. For example,
				// ".../a.gif" gives true.
				if(suffix.toLowerCase().equals("gif")){
					adcData.setAnimatedGIF(true);
				}else{
					adcData.setAnimatedGIF(false);
				}
				adcData.setTitle(data.getTitle());
				adcData.setDescription(data.getDescription());
				adcData.setDetail(data.getDetail());
				
				imageBase64 = bitmapToBase64String(imageByteArray, MimeTypeMap.getFileExtensionFromUrl(ad.getImageUrl()));
				// A null result covers unknown extensions and PNG or JPEG bytes that do not
				// decode. The method returns before the entry is consumed or any impression is
				// sent.
				if (imageBase64 == null){
					AdcLog.debug("onAdcBannerDidFailReceiveAd:"+adcData.getArticleId()+",Image:"+ad.getImageUrl());
					// サポートしていない画像
					if (bannerReceiveObject instanceof AdcBannerListener){
						((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NO_SUPPORT_IMAGE);
					}
					return;
				}				
				
				url = "http://cdn.adserver.example/adimage/info.png";				
				// When an icon is cached, it is inlined as Base64 text. When it is not, the remote
				// URL is left in the CSS.
				if (ImageCache.getImageByte(url) != null){
					url = bitmapToBase64String(ImageCache.getImageByte(url), MimeTypeMap.getFileExtensionFromUrl(url));
				}		

				String url2 = "http://cdn.adserver.example/adimage/info_l.png";				
				if (ImageCache.getImageByte(url2) != null){
					url2 = bitmapToBase64String(ImageCache.getImageByte(url2), MimeTypeMap.getFileExtensionFromUrl(url2));
				}				
				
				StringBuilder sbHtml = new StringBuilder();
				sbHtml.append("<html>\n");
				sbHtml.append("<head>\n");
				if (bannerType == BannerType.BANNER){
					//320
					sbHtml.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.adserver.example/adimage/banner.css\">\n");	
					sbHtml.append("<script type=\"text/javascript\">\n");	
					sbHtml.append("var chk_size = 320;\n");
					sbHtml.append("var chk_asp_name = \"\";\n");
					sbHtml.append("var chk_os = \"android\";\n");	
					sbHtml.append("</script>\n");	
					sbHtml.append("<script type=\"text/javascript\" src=\"https://cdn.adserver.example/adimage/banner.js\" charset=\"utf8\">\n");	
					sbHtml.append("</script>\n");
				}else{
					//300
					sbHtml.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"https://cdn.adserver.example/adimage/banner.css\">\n");	
					sbHtml.append("<script type=\"text/javascript\">\n");	
					sbHtml.append("var chk_size = 300;\n");
					sbHtml.append("var chk_asp_name = \"\";\n");
					sbHtml.append("var chk_os = \"android\";\n");	
					sbHtml.append("</script>\n");	
					sbHtml.append("<script type=\"text/javascript\" src=\"https://cdn.adserver.example/adimage/banner.js\" charset=\"utf8\">\n");	
					sbHtml.append("</script>\n");											
				}
				sbHtml.append("</head>\n");
				sbHtml.append("<body style=\"margin:0px;\">\n");				
				sbHtml.append("<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n");		
				sbHtml.append("<div style=\"position:relative !important; right: 0 !important; top: 0 !important; display:block;\" id=\"informationicon\">\n");
				sbHtml.append("<p onclick=\"open_info();\" style=\"cursor:help;");
				sbHtml.append("display: block; margin: 0px ! important; padding: 0px ! important; ");
				sbHtml.append("position: absolute; right: 0px; top: 0px; width: 15.5px; height: 15.5px; ");
				sbHtml.append("background: transparent url("+url+") no-repeat right top; ");
				sbHtml.append("background-size: 15.5px 15.5px;\" ");
				sbHtml.append("id=\"adc_info_panel\"></p>\n");
				sbHtml.append("<a style=\"");
				sbHtml.append("border:0px none;");
				sbHtml.append("padding:0px;");
				sbHtml.append("margin:0px;");
				sbHtml.append("height:auto;");
				sbHtml.append("-webkit-border-radius: 0px!important");
				sbHtml.append("\"");
				sbHtml.append(" target=\"_blank\" href=\"https://info.adserver.example/informationm/\">");	
				sbHtml.append("<p style=\"");
				sbHtml.append("cursor:help;");
				sbHtml.append("display:none; ");
				sbHtml.append("margin:0px !important; ");
				sbHtml.append("padding:0px !important; ");
				sbHtml.append("position: absolute; ");
				sbHtml.append("right: 0; ");
				sbHtml.append("top: 0; ");
				sbHtml.append("width: 75px; ");
				sbHtml.append("height: 15.5px; ");
				sbHtml.append("background: url("+url2+") no-repeat right top; ");
				sbHtml.append("background-size: 75px 15.5px;");
				sbHtml.append("\"");
				sbHtml.append(" id=\"adc_info_panel_L\"></p></a>\n");	
				
					
				sbHtml.append("</div>\n");			
				// The link is HTML-encoded because it sits inside an attribute. A null link
				// becomes the text "null".
				sbHtml.append("<a href=\""+TextUtils.htmlEncode(String.valueOf(adcData.getLinkUrl()))+"\" target=\"_blank\">");		
				sbHtml.append("<img src=\""+imageBase64+"\">");
				sbHtml.append("</a>\n");
				sbHtml.append("</div>\n");
				sbHtml.append("</body>\n");
				sbHtml.append("</html>");
				html = sbHtml.toString();	
				adcData.setHtml(html);
				
				// imp送信
				AdcAdData sendData = new AdcAdData();
				sendData.setArticleId(data.getArticleId());
				sendData.setImpUrl(ad.getImpUrl());
				ctrl.sendImpression(sendData);
			}
		
			if (bannerReceiveObject instanceof AdcBannerListener){
				// The first ad after start or stop goes to onAdcBannerDidFinishLoad. Every later
				// one goes to onAdcBannerDidReceiveAd.
				if (!isRandomAdStart){
					((AdcBannerListener)bannerReceiveObject).onAdcBannerDidFinishLoad(adcData);
				}else{
					((AdcBannerListener)bannerReceiveObject).onAdcBannerDidReceiveAd(adcData);
				}
			}	
			
			// A tag entry stays in the list until its counter runs out. With a counter of 3 it is
			// shown three times (3→2, 2→1, then removed at 1), and its counter is reset to
			// aspCount on removal.
			if (isTagData){
				data = dataList.get(tagIndex);
				if (data.getAspCounter() - 1 <= 0){
					data.setAspCounter(data.getAspCount());
					dataList.remove(tagIndex);				
				}
				else{
					data.setAspCounter(data.getAspCounter() - 1);
				}
			}else{
				// Image entries are shown once. Here data is the entry the scan broke on.
				dataList.remove(data);
			}
			
			// Estimates how many showings remain. Each entry with a positive counter adds its
			// counter, and every other entry adds 1. For example, one image entry with counter 0
			// and one tag entry with counter 2 give 3.
			int count = 0;
			for(int i = 0 ; i < dataList.size(); i++){
				data = dataList.get(i);
				if (data.getAspCounter() > 0) {
					count = count + data.getAspCounter();
				} else {
					count++;
				}				
			}
			
			// The list dump is built only when the configured log level includes debug output.
			if (ADC_LOG_LEVEL <= AdcLog.LOG_LEVEL.DEBUG.level()) {
				AdcLog.debug("=====広告表示後=====["+dataList.size()+"]");
				for(int i = 0 ; i < dataList.size(); i++){
					data = dataList.get(i);
					AdcLog.debug("articleId["+data.getArticleId()+"],aspCount["+data.getAspCount()+"],Counter["+data.getAspCounter()+"]");
				}
			}
			
			AdcLog.debug("stockCount:"+count);
			// When at most one showing remains, the next page is requested. pageCount is not reset
			// here, so paging continues from where it left off.
			if (count <= 1){
				mainTimer.schedule(new RequestBannerListDataTimerTask(), 0);
			}			
			
			isRandomAdStart = true;	
		}
	}	
	
	/**
	 * JavaScript文字列リテラル用のエスケープ
	 */
	private static String escapeJsString(String s) {
		// A null input becomes the text "null".
		String src = String.valueOf(s);
		StringBuilder sb = new StringBuilder(src.length());
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * BitmapからBase64データへの変換
	 * 
	 * @param imageByteArray イメージバイナリー
	 * @param suffix ファイルサフィックス(jpeg jpg png gif)
	 * @return Base64形式の文字列
	 */
	private String bitmapToBase64String(byte[] imageByteArray, String suffix) {
		
		String rtnStr = null;
		
		AdcLog.verbose("#### URL SUFFIX:"+suffix);
		
		// A missing image or a URL without a readable suffix gives null, which the caller treats
		// as an unsupported image.
		if (imageByteArray == null || suffix == null){
			return rtnStr;
		}else{
		
			Bitmap.CompressFormat format = null;
			String subtype = "";
			
			// PNG and JPEG are decoded and re-encoded at quality 100. GIF has no format set,
			// because its bytes are passed through unchanged, which keeps every animation frame.
			if(suffix.toLowerCase().equals("png")){
				format = Bitmap.CompressFormat.PNG;
				subtype = "png";
			}
			else if(suffix.toLowerCase().equals("jpeg") || suffix.toLowerCase().equals("jpg")){
				format = Bitmap.CompressFormat.JPEG;
				subtype = "jpeg";
			}
			else if(suffix.toLowerCase().equals("gif")){
				subtype = "gif";
			}else {
				// サポートしていない画像
				return rtnStr;
			}
	
			ByteArrayOutputStream byteArrayByteStream = new ByteArrayOutputStream();
			
			byte[] byteArray = new byte[0];
			try {
				if (subtype.equals("jpeg") || subtype.equals("png")) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(
							imageByteArray, 0, imageByteArray.length);
					// Bytes that do not decode give null. The finally block still runs, but its
					// result is not returned.
					if (bitmap == null) {
						// 壊れた画像
						return null;
					}
					bitmap.compress(format, 100, byteArrayByteStream);
					byteArray = byteArrayByteStream.toByteArray();
				} else {
					// GIFの場合はそのまま転送
					 byteArray = imageByteArray;
				}	
				AdcLog.verbose("#### URL SUFFIX END:"+suffix);
				
			} finally {
				// The subtype and the single-line Base64 text fill placeholders 0 and 1 of
				// ADC_BASE64_HTML_STRING. NO_WRAP keeps line breaks out of the text, so it can sit
				// inside an attribute or a CSS url().
				MessageFormat mf = new MessageFormat(ADC_BASE64_HTML_STRING);
				rtnStr = mf.format(new String[]{subtype,Base64.encodeToString(byteArray, Base64.NO_WRAP)});
			}
		}	
		return rtnStr;		
	}
	
	/**
	 * 広告データを取得するタイマータスク
	 */
	private class RequestBannerListDataTimerTask extends TimerTask{
		
		/**
		 * The task runs on the Timer thread, so it only posts its work to mHandler. The flag
		 * checks and requestData therefore run on the Handler's thread.
		 */
		private final Object lock = new Object();
		
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// While paused or while a request is in flight, the tick is dropped and is not
					// retried. isJsonRequest is set before requesting, and the request callbacks
					// clear it.
					if (isPause) {
						AdcLog.debug("RequestBannerListDataTimerTask pause!!!!");
					} else {
						if (isJsonRequest) {
							AdcLog.debug("JSONリクエスト中...");
						} else {
							isJsonRequest = true;

							synchronized (lock) {
								// 広告リスト取得
								requestData();
							}
						}
					}
				}
			});
		}		
	}	
	
	/**
	 * 広告を選択して出力するタイマータスク
	 *
	 */
	private class RandomAdTimerTask extends TimerTask{
		
		/**
		 * Scheduled once when adReload is 0, or every 1000 ms otherwise. Each run is posted to
		 * mHandler so that randomAd runs on the Handler's thread.
		 */
		private final Object lock = new Object();
		
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isPause) {
						AdcLog.debug("RandomAdTimerTask pause!!!!");
					} else {
						randomAdCount--;

						// randomAdCount is decremented on every one-second tick while not paused.
						if (randomAdCount % 5 == 0) {
							AdcLog.debug("randomAdCount:" + randomAdCount);
						}

						// 初回起動時以外でカウントダウン確認
						if (isRandomAdStart) {
							// For example, with adReload at 30, the count is 30 after an ad is
							// shown. Ticks then lower it to 0, and on that tick it is reset to 30
							// and the next ad is shown. That gives one ad every 30 ticks.
							if (randomAdCount > 0) {
								// カウントダウン中の場合は実行しない
								return;
							} else {
								randomAdCount = adReload;
							}
						} else {
							// 初回表示からもリロード間隔を数える
							randomAdCount = adReload;
						}

						// 開始待ちやカウント０の場合に実行
						synchronized (lock) {
							randomAd();
						}
					}
				}
			});
		}		
	}		

}
