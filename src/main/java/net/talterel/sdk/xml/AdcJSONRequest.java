/*
 * Fetches an ad list with an HTTP GET, parses the JSON reply into AdcAdData records and returns
 * those that pass several filters. The parse method is the single entry point. It also writes two
 * config values into SharedPreferences and may set the wall impression URL on the controller. One
 * instance keeps its load counter and its list of accepted article IDs from one parse call to the
 * next, so later calls skip ads that were already returned and stop once a per-app cap is reached.
 * The getters report the counters after a call.
 */
package net.talterel.sdk.xml;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.data.AdcAdBannerListData;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.data.AdcAdLandingPageData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.http.AdcHttpGet;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps per-instance state that survives between parse calls, so the same instance must be reused
 * for the duplicate and cap checks to work across requests.
 */
final class AdcJSONRequest implements AdcConstants {

    /**
     * Key names read from the JSON reply. WALL_URL and IMP_URL hold the same key: one is read from
     * the wall object and the other from each ad object.
     */
    private static final String CONFIG          = "config";
    private static final String BASE_URL        = "base_url";
    private static final String BANNER          = "banner";
    private static final String RECTANGLE       = "rectangle";
    private static final String AD_RELOAD       = "ad_reload";
    private static final String RATE            = "rate";
    private static final String APP_ID          = "app_id";
    private static final String MARKET_ID       = "store_app_id";
    private static final String TYPE            = "type";
    private static final String IMAGE_ICON      = "image_icon_72";
    private static final String IMAGE_ICON_144  = "image_icon_144";
    private static final String TITLE           = "title";
    private static final String POINT           = "point";
    private static final String DESCRIPTION     = "description";
    private static final String CV_CONDITION    = "cv_condition";
    private static final String WALL            = "wall";
    private static final String WALL_URL        = "beacon_url";
    private static final String LINK_URL        = "link_url";
    private static final String DETAIL          = "detail";
    private static final String REWARD          = "reward";
    private static final String CATEGORY        = "category";
    private static final String CATEGORY_ID     = "category_id";
    private static final String ARTICLE_ID      = "article_id";
    private static final String IMP_URL         = "beacon_url";
    private static final String TAG             = "tag";
    private static final String ASP_NAME    = "asp_name";
    private static final String ASP_COUNT   = "asp_count";
    private static final String PRICE           = "price";
    private static final String MARKET_DISPLAY  = "display_url";
    private static final String OLD_PRICE       = "price_old";
    private static final String APP_SEARCHER    = "app_searcher";
    private static final String STORE_APP_SEARCHER    = "store_app_searcher";
    private static final String NO_SEND_CV      = "no_send_cv";
    private static final String ADS             = "ads";
    private static final String IMAGE_INTERSTITIAL_P    = "image_interstitial_p";
    private static final String IMAGE_INTERSTITIAL_L    = "image_interstitial_l";
    
    /**
     * Number of ads entries built in the latest call, counted before any filtering.
     */
    private int xmlRecordCount = 0;
    /**
     * Accepted-ad counter that is not cleared per call; it grows across calls until it equals the
     * app list count, and the next parse then resets it. Example with a count of 10: call one
     * accepts 6, call two accepts 4 and skips the rest, call three starts again from 0.
     */
    private int xmlLoadCount = 0;
    /**
     * Entries in the latest call that passed the duplicate check but were rejected because the cap
     * had already been reached.
     */
    private int xmlSkipCount = 0;
    private AdcController ctlr = null;
    /**
     * Article IDs accepted by any call on this instance; the shown code only ever adds to it.
     */
    private ArrayList<String> loadDataList = new ArrayList<String>();
    
    public AdcJSONRequest(AdcController ctlr){
        super();
        this.ctlr = ctlr;
    }
    
    //requestURLからJSONを取り込む
    public ArrayList<AdcAdData> parse(String requestURL)
    throws AdcXMLRequestErrorExcepsion, AdcXMLRequestTimeoutExcepsion{
        // Resets only when the counter exactly equals the limit; otherwise the count carries over
        // from the previous call.
        xmlLoadCount = (xmlLoadCount == AdcUtils.getAppListCount(this.ctlr.getConfig()))?0:xmlLoadCount;
        xmlRecordCount = 0;
        xmlSkipCount = 0;

        ArrayList<AdcAdData> tmpAdDataList = new ArrayList<AdcAdData>();
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        // A new client is created per call, and its connection manager is shut down in the finally
        // block.
        DefaultHttpClient httpObj = new AdcHttpClient();
        byte[] response;
        
        try {
            HttpGet hget = new AdcHttpGet(requestURL, this.ctlr.getConfig());
            HttpResponse res = httpObj.execute(hget);
            int status = res.getStatusLine().getStatusCode();
            AdcLog.verbose("HTTP Status code:" + status);
            // A non-200 status is raised as a request error before the body is read.
            if(status != HttpStatus.SC_OK){
                AdcLog.error("HTTP Status code:" + status);
                throw new AdcXMLRequestErrorExcepsion("Http Status Error:" + status);
            }

            //Response取得
            HttpEntity entity = res.getEntity();
            is = entity.getContent();
            // Copies the entity stream in 1024-byte chunks until read returns -1, so the whole
            // body ends up in memory.
            bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            response = bos.toByteArray();
        } catch (SocketTimeoutException e) {
            AdcLog.error("SocketTimeoutException", e);
            throw new AdcXMLRequestTimeoutExcepsion(e);
        } catch (Exception e) {
            AdcLog.error("xmk request error:" + e);
            throw new AdcXMLRequestErrorExcepsion(e);
        }finally{
            // Failures while closing are only logged, so they do not replace the result or an
            // exception already being thrown.
            try{
                if(is != null){
                    is.close();
                }
                if(bos != null){
                    bos.close();
                }
            }catch(Exception e2){
                AdcLog.error(e2.getMessage());
            }
            httpObj.getConnectionManager().shutdown();
        }

        // An empty body returns an empty list and leaves the controller and preferences untouched.
        if(response.length != 0){
            try {
                //JSON切り替え
                String rxml = new String(response,"UTF-8");
                JSONObject json = new JSONObject(rxml);
                
                // The wall impression URL is set only while the controller still holds null, so
                // the first reply that carries a wall object wins. A wall object without
                // beacon_url throws and aborts the whole parse.
                if (this.ctlr.getWallImpUrl() == null && json.has(WALL)) {
                    JSONObject wall = json.getJSONObject(WALL);
                    if (wall != null) {
                        this.ctlr.setWallImpUrl(wall.getString(WALL_URL));
                        AdcLog.verbose("Wall Imp URL:" + this.ctlr.getWallImpUrl());
                    }
                }
                
                // config is required: getJSONObject throws when the key is absent, and the catch
                // below turns that into a request error.
                JSONObject config = json.getJSONObject(CONFIG);
                
                if (config != null) {
                    //ad_reload
                    String key = "ADC_AD_RELOAD";
                    // Each setting goes to its own preferences file and is stored as an int under
                    // the media ID. commit writes synchronously before parsing continues.
                    SharedPreferences.Editor editor = AdcUtils.getContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
                    editor.putInt(AdcUtils.getAppMediaId(this.ctlr.getConfig()), config.getInt(AD_RELOAD));
                    editor.commit();
                    AdcLog.verbose("Config AD_RELOAD:" + "[" + AdcUtils.getAppMediaId(this.ctlr.getConfig()) + "]" + config.getInt(AD_RELOAD));
                    //rate
                    key = "ADC_DISPLAY_RATE";
                    editor = AdcUtils.getContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit();
                    editor.putInt(AdcUtils.getAppMediaId(this.ctlr.getConfig()), config.getInt(RATE));
                    editor.commit();
                    AdcLog.verbose("Config RATE:" + "[" + AdcUtils.getAppMediaId(this.ctlr.getConfig()) + "]" + config.getInt(RATE));
                }

                // ads is required as well. The loop reads entries in array order, which is also
                // the order they are accepted against the cap.
                JSONArray ja = json.getJSONArray(ADS);
                AdcLog.debug("ARRAY COUNT:" + ja.length());
                for(int i = 0;i < ja.length();i++){

                    JSONObject obj = ja.getJSONObject(i);
                    AdcAdData recode = new AdcAdData();
                    
                    // Stays true unless store_app_searcher is present and the delivery check
                    // rejects it.
                    boolean deliverdFlg = true;
                    
                    //Articel ID
                    recode.setArticleId(obj.getString(ARTICLE_ID));

                    //app ID
                    if (obj.has(APP_ID)) {
                        recode.setAppId(obj.getString(APP_ID));
                    }
                    
                    //Market ID
                    if(obj.has(MARKET_ID)){
                        recode.setMarketId(obj.getString(MARKET_ID));
                    }
                    
                    //タイトル
                    if(obj.has(TITLE)){
                        recode.setTitle(obj.getString(TITLE));
                    }

                    //詳細説明
                    if(obj.has(DESCRIPTION)){
                        recode.setDescription(obj.getString(DESCRIPTION));
                    }

                    //詳細
                    if(obj.has(DETAIL)){
                        recode.setDetail(obj.getString(DETAIL));
                    }
                    
                    //CV Condition
                    if(obj.has(CV_CONDITION)){
                        recode.setCvCondition(obj.getString(CV_CONDITION));
                    }

                    //リンク
                    if(obj.has(LINK_URL)){
                        String linkUrl;
                        // When a raw IDFA exists it is appended as a raw_idfa parameter. Only a
                        // trailing ampersand is checked: "a?x=1&" becomes "a?x=1&raw_idfa=V" and
                        // "a?x=1" becomes "a?x=1&raw_idfa=V".
                        if (AdcUtils.getIDFARaw() != null) {
                            if (obj.getString(LINK_URL).endsWith("&")) {
                                linkUrl = obj.getString(LINK_URL) + "raw_idfa=" + AdcUtils.getIDFARaw();
                            } else {
                                linkUrl = obj.getString(LINK_URL) + "&raw_idfa=" + AdcUtils.getIDFARaw();
                            }
                        } else {
                            linkUrl = obj.getString(LINK_URL);
                        }
                        
                        recode.setLinkUrl(linkUrl);
                    }
                    
                    //market名
                    if(obj.has(MARKET_DISPLAY)){
                        recode.setMarketName(obj.getString(MARKET_DISPLAY));
                    }

                    //type
                    recode.setType(obj.getString(TYPE));

                    //アイコン画像
                    if(obj.has(IMAGE_ICON)){
                        recode.setImageIcon(obj.getString(IMAGE_ICON));
                    }
                    
                    //アイコン画像(144)
                    if(obj.has(IMAGE_ICON_144)){
                        recode.setImageIcon144(obj.getString(IMAGE_ICON_144));
                    }

                    //AP検索
                    if(obj.has(APP_SEARCHER)){
                        recode.setAppSearcher(obj.getString(APP_SEARCHER));
                    }
                    
                    //達成報酬
                    recode.setReward(obj.getInt(REWARD));
                    
                    //ポイント
                    if(obj.has(POINT)){   
                        // The JSON number is read as a double and narrowed to float.
                        recode.setPoint((float) obj.getDouble(POINT));
                    }

                    //カテゴリー
                    if(obj.has(CATEGORY)){
                        recode.setCategory(obj.getString(CATEGORY));
                    }
                    
                    //カテゴリーID
                    recode.setCategoryId(obj.getInt(CATEGORY_ID));

                    //インプレッションURL
                    recode.setImpUrl(obj.getString(IMP_URL));

                    //価格
                    if(obj.has(PRICE)){
                        recode.setPrice(obj.getInt(PRICE));
                    }
                    
                    //旧価格
                    if(obj.has(OLD_PRICE)){
                        recode.setOldPrice(obj.getInt(OLD_PRICE));
                    }
                    
                    //AppSearcher
                    if(obj.has(STORE_APP_SEARCHER)){
                        // The entry's own delivery check result, applied later only to entries
                        // whose type is not "3".
                        deliverdFlg = AdcUtils.canDeliveredAdData(obj.getString(STORE_APP_SEARCHER));
                    }

                    //Action
                    if(obj.has(NO_SEND_CV)){
                        recode.setConversionActionType(obj.getString(NO_SEND_CV));
                    }
                    
                    // This flag depends only on whether the key is present, apart from the URL
                    // stored below.
                    if(obj.has(IMAGE_INTERSTITIAL_L)){
                        recode.setHasInterstitialL(true);
                    } else {
                        recode.setHasInterstitialL(false);
                    }
                    
                    // The set starts with HAS_NONE, and each present image replaces it. When both
                    // keys are present the set becomes {PORTRAIT, LANDSCAPE, BOTH}; with only the
                    // portrait key it is {PORTRAIT}.
                    EnumSet<AdcAdData.AdcInterstitialState> state = EnumSet.of(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                    
                    if(obj.has(IMAGE_INTERSTITIAL_P)){
                        recode.setInterstitialP(obj.getString(IMAGE_INTERSTITIAL_P));
                        state.remove(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                        state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_PORTRAIT);
                    }
                    
                    if(obj.has(IMAGE_INTERSTITIAL_L)){
                        recode.setInterstitialL(obj.getString(IMAGE_INTERSTITIAL_L));
                        state.remove(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
                        state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_LANDSCAPE);
                    }
                    
                    if (obj.has(IMAGE_INTERSTITIAL_P) && obj.has(IMAGE_INTERSTITIAL_L)) {
                        state.add(AdcAdData.AdcInterstitialState.ADC_INTERSTITIAL_HAS_BOTH);
                    }
                    
                    recode.setInterstitialState(state);
                    
                    // Counted for every entry that got this far, whether or not it is accepted
                    // below.
                    xmlRecordCount++;

                    // Type "3" entries skip the duplicate check and can be returned again on every
                    // call. Other types are dropped silently when their article ID was accepted
                    // earlier; such entries count neither as loaded nor as skipped.
                    if(obj.getString(TYPE).equals("3") || !isLoadedAdData(recode.getArticleId())){
                        // Cap check: once the accepted count reaches the app list count, each
                        // remaining eligible entry only increments the skip counter. With a limit
                        // of 5 and a count of 5, every later entry is skipped.
                        if (xmlLoadCount >= AdcUtils.getAppListCount(this.ctlr.getConfig())) {
                            xmlSkipCount++;
                        } else if (!obj.getString(TYPE).equals("3") && !deliverdFlg) {
                            AdcLog.verbose("deivered NG:" + recode.getTitle());
                        } else {
                            // Installation is checked with the app_searcher value, which may be
                            // unset if the key was absent.
                            boolean isInstalled = AdcUtils.isPackageInstalled(recode.getAppSearcher());
                            recode.setInstalled(isInstalled);
                            
                            // A conversion already sent marks the record as installed, but the
                            // local isInstalled keeps the package check result, and that local
                            // value is what the filter below uses.
                            if (AdcConversionController.isSendedConversionData(recode, this.ctlr.getConfig())) {
                                recode.setInstalled(true);
                            }
                            // Conversion data is saved once per record the first time it is seen
                            // here, even if the record is later rejected by the install or
                            // targeting filter.
                            if (!AdcConversionController.isSavedConversionData(recode, this.ctlr.getConfig())) {
                                AdcConversionController.saveConversionData(recode, this.ctlr.getConfig());
                            }

                            // Amounts to: not installed, or installed items are allowed by the
                            // config.
                            if (!isInstalled || (isInstalled && AdcUtils.useInstalledListItem(this.ctlr.getConfig()))) {

                                // Targeting is checked on the raw JSON entry. The counter grows
                                // only after this passes, so the cap counts accepted ads only.
                                if (AdcUtils.checkPackageTargeting(obj)) {
                                    xmlLoadCount++;
                                    
                                    if (!obj.getString(TYPE).equals("3")) {
                                        // only the first banner entry is used
                                        if (this.ctlr.getXmlController().getBannerType() == AdcController.AdcBannerReqeustType.ADC_BRT_BANNER) {
                                            // getJSONArray throws when the chosen banner key is
                                            // missing, which aborts the parse. Any other banner
                                            // type sets no banner data.
                                            JSONArray bannerObjArray = obj.getJSONArray(BANNER);
                                            if (bannerObjArray.length() > 0) {
                                                JSONObject fullbanner = bannerObjArray.getJSONObject(0);
                                                AdcAdBannerListData beaconBannerData = new AdcAdBannerListData(fullbanner);
                                                recode.setBigBannerData(beaconBannerData);
                                            }
                                        } else if (this.ctlr.getXmlController().getBannerType() == AdcController.AdcBannerReqeustType.ADC_BRT_RECTANGLE_BANNER) {
                                            JSONArray bannerObjArray = obj.getJSONArray(RECTANGLE);
                                            if (bannerObjArray.length() > 0) {
                                                JSONObject fullbanner = bannerObjArray.getJSONObject(0);
                                                AdcAdBannerListData beaconBannerData = new AdcAdBannerListData(fullbanner);
                                                recode.setRectangleBannerData(beaconBannerData);
                                            }
                                        }
                                    }
                                    
                                    if(obj.getString(TYPE).equals("3")){
                                       
                                        // The counter and the count both start from the same
                                        // asp_count value.
                                        if(obj.has(ASP_COUNT)){
                                            recode.setAspCounter(obj.getInt(ASP_COUNT));
                                            recode.setAspCount(obj.getInt(ASP_COUNT));
                                        }
                                        
                                        if(obj.has(ASP_NAME)){
                                            recode.setAspName(obj.getString(ASP_NAME));
                                        }
                                        
                                        //Base URL
                                        if(obj.has(BASE_URL)){
                                            recode.setJsBaseUrl(obj.getString(BASE_URL));
                                        }
                                        
                                        //script
                                        recode.setJsTag(obj.getString(TAG));
                                        //JSオン
                                        recode.setJS(true);
                                    }
                                    
                                    // Landing page data is built from the raw entry, and then its
                                    // URL is set to the one formatted below.
                                    AdcAdLandingPageData landingPageData = new AdcAdLandingPageData(obj);
                                    // The placeholders are filled in order: media ID, article ID,
                                    // EUID, raw IDFA, IDFA, suid, sad. A null raw IDFA, IDFA, suid
                                    // or sad becomes an empty string. All values are inserted as
                                    // given.
                                    MessageFormat format = new MessageFormat("https://lp.adnet.example/c/?s={0}&a={1}&_euid={2}&row_idfa={3}&idfa={4}&suid={5}&sad={6}");
                                    String lpPageUrl = format.format(new String[]{AdcUtils.getAppMediaId(this.ctlr.getConfig()),
                                            obj.getString(ARTICLE_ID), 
                                            AdcUtils.getEuid(), 
                                            (AdcUtils.getIDFARaw() != null) ? AdcUtils.getIDFARaw() : "",
                                                    (AdcUtils.getIDFA() != null) ? AdcUtils.getIDFA() : "",
                                                            (this.ctlr.getConfig().getSuid() != null)?this.ctlr.getConfig().getSuid():"",
                                                                    (this.ctlr.getConfig().getSad() != null)?this.ctlr.getConfig().getSad():""});
                                    AdcLog.debug("LandingPageUrl:" + lpPageUrl);
                                    landingPageData.setLpPageUrl(lpPageUrl);
                                    recode.setLandingPageData(landingPageData);
                                    
                                    // Recording the article ID here is what makes later calls drop
                                    // this ad unless its type is "3".
                                    tmpAdDataList.add(recode);
                                    this.loadDataList.add(recode.getArticleId());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AdcLog.error("xml parse exception", e);
                throw new AdcXMLRequestErrorExcepsion(e);
            }
        }
        // The list may be empty when every entry was filtered out.
        return tmpAdDataList;
    }
    
    /**
     * Linear search over every ID accepted so far on this instance.
     */
    private boolean isLoadedAdData(String articleId){
        return this.loadDataList.contains(articleId);
    }
    
    /**
     * Counts ads entries built in the last call, which returns 0 until parse has run.
     */
    protected int getXmlRecordCount(){
        return xmlRecordCount;
    }
    
    /**
     * Unlike the other counters, this value carries over from earlier calls.
     */
    protected int getXmlLoadCount(){
        return xmlLoadCount;
    }
    
    protected int getXmlSkipCount() {
        return this.xmlSkipCount;
    }
    
}
