/*
 * Static helpers for reading streams into bytes or text, loading and saving text, bitmaps and
 * bytes in the app's private file storage, formatting dates, and reading JSON fields tolerantly.
 * They also check and convert strings, parse URLs and queries, and handle small view tasks. The
 * stream-based text loaders go through ReadStream, which closes the stream it is given. Many
 * helpers catch their own exceptions and return null, false, 0 or an empty string instead of
 * throwing, usually after logging. GetAdvertisingId is the one asynchronous helper and reports its
 * result through CommonEventListener.
 */
package com.talsavio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class CmUtility {

    /**
     * Callback used by GetAdvertisingId, which always passes event kind 0 and the ID string, or
     * null if the lookup failed.
     */
    static public interface CommonEventListener {
        void onEvent(int iEventKind, Object pData);
    }

    private static final int DEFAULT_READ_LENGTH = 8192;

    /**
     * Copies the whole stream into memory in chunks of iLen bytes until read reports end of
     * stream. The finally block closes the BufferedInputStream, and with it pStrm, even when a
     * read throws, and that IOException still reaches the caller. iLen also sizes the
     * BufferedInputStream, so it must be positive.
     */
    static public final byte [] ReadStream(InputStream pStrm, int iLen) throws IOException {

        ByteArrayOutputStream pOs = new ByteArrayOutputStream();
        byte pBuff[] = new byte[iLen];
        byte pData[];
        BufferedInputStream pIs = new BufferedInputStream(pStrm, iLen);
        try {
            while (true) {
                int iCnt = pIs.read(pBuff, 0, iLen);
                if (iCnt <= 0) {
                    pData = pOs.toByteArray();
                    break;
                }
                pOs.write(pBuff, 0, iCnt);
            }
        }
        finally {
            try {
                // toByteArray has already returned a separate copy, so resetting here leaves pData
                // intact.
                pOs.reset();
                pIs.close();
            }
            catch (Exception e) {
            }
        }
        return pData;
    }

    static public final String ReadTextFromStream(InputStream pIs, String pCharset) throws IOException, UnsupportedEncodingException {

        // Decoding happens only after the whole stream is read, so a multi-byte character split
        // across chunk boundaries still decodes correctly.
        byte pData[] = ReadStream(pIs, DEFAULT_READ_LENGTH);
        return new String(pData, pCharset);
    }

    /**
     * Returns null after logging when the asset is missing or unreadable. ReadStream closes the
     * asset stream.
     */
    static public String LoadTextFromAsset(String pFile, Context pContext) {

        String pRes = null;

        AssetManager pMgr = pContext.getAssets();

        InputStream pIs;
        try {
            pIs = pMgr.open(pFile);
            pRes = ReadTextFromStream(pIs, "UTF-8");
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }

        return pRes;
    }

    /**
     * Reads from the app's private storage as UTF-8. A missing file or a read error returns null
     * without logging.
     */
    static public String LoadTextFromFile(String pFile, Context pContext) {

        FileInputStream pIs = null;
        String pRes = null;

        try {
            pIs = pContext.openFileInput(pFile);
            pRes = ReadTextFromStream(pIs, "UTF-8");
        }
        catch (Exception ex) {
        }
        finally {
            try {
                if (pIs != null) {
                    pIs.close();
                }
            }
            catch (Exception ex) {
                LogWrapper.logError(ex.getMessage());
            }
        }

        return pRes;
    }

    /**
     * MODE_PRIVATE replaces any existing content. The string is encoded with the platform default
     * charset. Returns false if opening or writing throws.
     */
    static public boolean SaveTextToFile(String pFile, Context pContext, String pText) {

        FileOutputStream pOs = null;
        boolean bfResult = false;

        try {
            pOs = pContext.openFileOutput(pFile, Context.MODE_PRIVATE);
            pOs.write(pText.getBytes());
            bfResult = true;
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }
        finally {
            try {
                if (pOs != null) {
                    pOs.close();
                }
            }
            catch (Exception ex) {
                LogWrapper.logError(ex.getMessage());
            }
        }

        return bfResult;
    }

    /**
     * With a positive fMaxSize, a first pass reads only the image size. The sample size is then
     * the largest power of two not above floor of the smaller of width/fMaxSize and
     * height/fMaxSize, so both decoded sides stay at about fMaxSize or more. Example: 4000x3000
     * with fMaxSize 1000 gives ratios 4 and 3, floor 3, sample 2, decoding to 2000x1500. A zero or
     * negative fMaxSize decodes at full size, and a null pixel format means ARGB_8888.
     */
    static public Bitmap LoadBitmapFromFile(String pFile, Context pContext, float fMaxSize, Bitmap.Config pPixelFormat) {

        Bitmap pRes = null;
        InputStream pIs = null;
        BitmapFactory.Options pOpt;
        BitmapFactory.Options pOpt2 = new BitmapFactory.Options();
        pOpt2.inSampleSize = 1;

        if (pPixelFormat != null) {
            pOpt2.inPreferredConfig = pPixelFormat;
        }
        else {
            pOpt2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        if (fMaxSize > 0) {
            // First pass reads only the image bounds to pick a sample size
            pOpt = new BitmapFactory.Options();
            pOpt.inJustDecodeBounds = true;

            try {
                pIs = pContext.openFileInput(pFile);
                BitmapFactory.decodeStream(pIs, null, pOpt);
            }
            catch (Exception ex) {
                pOpt = null;
            }
            finally {
                try {
                    pIs.close();
                }
                catch (Exception ex) {
                    LogWrapper.logDebug(ex.getMessage());
                }
            }
            pIs = null;

            if (pOpt == null) {
                // The file could not be opened for the size pass, so no decode is attempted.
                return null;
            }

            float fSclX = (float)pOpt.outWidth / fMaxSize;
            float fSclY = (float)pOpt.outHeight / fMaxSize;

            // A smaller ratio below 2 never enters the loop and keeps the sample size at 1.
            int iScl = (int)Math.floor(Math.min(fSclX, fSclY));
            for (int i = 2; i <= iScl; i *= 2) {
                pOpt2.inSampleSize = i;
            }
        }

        try {
            pIs = pContext.openFileInput(pFile);
            pRes = BitmapFactory.decodeStream(pIs, null, pOpt2);
        }
        catch (Exception ex) {
            LogWrapper.logDebug(ex.getMessage());
        }
        finally {
            try {
                pIs.close();
            }
            catch (Exception ex) {
                LogWrapper.logDebug(ex.getMessage());
            }
        }

        return pRes;
    }

    /**
     * Stores JPEG at quality 100 in private storage, replacing any existing file.
     */
    public static boolean SaveBitmapToFile(String pFile, Context pContext, Bitmap pImage) {

        boolean bfResult = false;
        FileOutputStream pOs = null;

        try {
            pOs = pContext.openFileOutput(pFile, Context.MODE_PRIVATE);
            pImage.compress(Bitmap.CompressFormat.JPEG, 100, pOs);
            bfResult = true;
        }
        catch (Exception ex) {
            LogWrapper.logDebug(ex.getMessage());
        }
        finally {
            try {
                pOs.close();
            }
            catch (Exception ex) {
                LogWrapper.logDebug(ex.getMessage());
            }
        }

        return bfResult;
    }

    /**
     * Same write, close and result pattern as SaveTextToFile, for raw bytes.
     */
    static public boolean SaveBinalyToFile(String pFile, Context pContext, byte[] pData) {

        FileOutputStream pOs = null;
        boolean bfResult = false;

        try {
            pOs = pContext.openFileOutput(pFile, Context.MODE_PRIVATE);
            pOs.write(pData);
            bfResult = true;
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }
        finally {
            try {
                if (pOs != null) {
                    pOs.close();
                }
            }
            catch (Exception ex) {
                LogWrapper.logError(ex.getMessage());
            }
        }

        return bfResult;
    }

    /**
     * Returns false when the file does not exist or cannot be deleted.
     */
    static public boolean RemoveFile(String pFile, Context pContext) {

        boolean bfResult = false;

        try {
            bfResult = pContext.deleteFile(pFile);
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }

        return bfResult;
    }

    /**
     * Parses in the default locale, with yyyy-MM-dd when no pattern is given. Text that does not
     * fit the pattern gives null after logging.
     */
    static public Date DateFromText(String pText, String pFormat) {

        Date pDate = null;
        if (pFormat == null) {
            pFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat pFmt = new SimpleDateFormat(pFormat, Locale.getDefault());
        try {
            pDate = pFmt.parse(pText);
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }

        return pDate;
    }

    /**
     * Formats in the default locale and time zone. A null date ends in the catch and returns null.
     */
    static public String TextFromDate(Date pDate, String pFormat) {

        String pText = null;
        if (pFormat == null) {
            pFormat = "yyyy-MM-dd";
        }
        SimpleDateFormat pFmt = new SimpleDateFormat(pFormat, Locale.getDefault());
        try {
            pText = pFmt.format(pDate);
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }

        return pText;
    }

    // Time of day for today's dates, month/day otherwise
    static public String GetSmartDateText(Date pDt) {

        String pRes = null;

        if (pDt == null) {
            pRes = "";
        }
        else {
            // Both dates are rendered as yyyy-MM-dd, so equality means the same calendar day in
            // the default time zone. Today at 9:05 gives "9:05". Any other day, such as March 7 of
            // any year, gives "3/7".
            String pDes = TextFromDate(pDt, null);
            String pNow = TextFromDate(new Date(), null);
            String pFmt;
            if (pDes.equals(pNow)) {
                pFmt = "H:mm";
            }
            else {
                pFmt = "M/d";
            }
            pRes = TextFromDate(pDt, pFmt);
        }

        return pRes;
    }

    /**
     * Returns null for a null object, a missing key, or a value that getString rejects.
     */
    static public String GetTextInObject(JSONObject pObj, String pKey) {

        String pVal = null;

        if (pObj != null) {
            try {
                pVal = pObj.getString(pKey);
            }
            catch (Exception ex) {
                pVal = null;
            }
        }

        return pVal;
    }

    /**
     * Yields 0 through IntCheck when the key is missing or its text is not a whole int.
     */
    static public int GetIntInObject(JSONObject pObj, String pKey) {

        String pVal = GetTextInObject(pObj, pKey);

        return IntCheck(pVal);
    }

    static public JSONArray GetArrayInObject(JSONObject pObj, String pKey) {

        JSONArray pRes = null;
        Object pVal = null;

        if (pObj != null) {
            try {
                pVal = pObj.get(pKey);
            }
            catch (Exception ex) {
                return pRes;
            }

            // The instanceof test makes a non-array value return null rather than reach
            // getJSONArray.
            if (pVal != null && pVal instanceof JSONArray) {
                try {
                    pRes = pObj.getJSONArray(pKey);
                }
                catch (Exception ex) {
                    pRes = null;
                }
            }
        }

        return pRes;
    }

    /**
     * Returns null for a null object, a missing key or a value that is not a JSON object.
     */
    static public JSONObject GetObjectInObject(JSONObject pObj, String pKey) {

        JSONObject pRes = null;

        if (pObj != null) {
            try {
                pRes = pObj.getJSONObject(pKey);
            }
            catch (Exception ex) {
                pRes = null;
            }
        }

        return pRes;
    }

    /**
     * Produces SHA-1 of the default-charset bytes as 40 lowercase hex digits. Returns an empty
     * string if SHA-1 is unavailable.
     */
    static public String HashString(String pSrc) {

        MessageDigest pMd = null;
        try {
            pMd = MessageDigest.getInstance("SHA-1");
        }
        catch (Exception ex) {
        }
        if (pMd != null) {
            byte[] pDigest = pMd.digest(pSrc.getBytes());
            StringBuffer pSb = new StringBuffer();
            for (byte byDat : pDigest) {
                // Masking gives 0..255 instead of a negative int, and the padding turns byte 0x0a
                // into "0a" rather than "a", keeping every byte two digits.
                String pElm = Integer.toHexString(byDat & 0xff);
                if (pElm.length() == 1) {
                    pSb.append("0");
                }
                pSb.append(pElm);
            }
            return pSb.toString();
        }

        return "";
    }

    static public boolean IsNumeric(String pText) {

        // Because of the *, an empty string also returns true. "-1" and "1.5" return false.
        Pattern pPtt = Pattern.compile("^[0-9]*$");
        Matcher pMatch = pPtt.matcher(pText);

        return pMatch.find();
    }

    /**
     * The literal text "null" also becomes "".
     */
    static public String NullCheck(String pSrc) {
        return (pSrc == null || pSrc.equals("null")) ? "" : pSrc;
    }

    /**
     * Keeps only values starting with "http", which includes "https". Anything else, and null,
     * becomes "".
     */
    static public String UrlCheck(String pSrc) {
        if (pSrc == null) {
            pSrc = "";
        }
        else if (!pSrc.startsWith("http")) {
            pSrc = "";
        }
        return pSrc;
    }

    /**
     * Null or empty text gives 0 without logging. Text that is not a valid int, such as "1.5" or
     * "3000000000", is logged and gives 0.
     */
    public static int IntCheck(String pSrc) {
        int i = 0;
        if (pSrc != null && pSrc.length() > 0) {
            try {
                i = Integer.parseInt(pSrc);
            }
            catch (Exception ex) {
            	LogWrapper.logError(ex.getMessage());
            }
        }
        return i;
    }

    /**
     * Null or empty text gives 0. Text that is not a valid float is logged and gives 0.
     */
    public static float FloatCheck(String pSrc) {
        float f = 0;
        if (pSrc != null && pSrc.length() > 0) {
            try {
                f = Float.parseFloat(pSrc);
            }
            catch (Exception ex) {
                LogWrapper.logError(ex.getMessage());
            }
        }
        return f;
    }

    public static String GetLastPathSegmentFromUrl(String pPath) {

        URL pUrl = null;
        try {
            pUrl = new URL(pPath);
        }
        catch (Exception ex) {
            LogWrapper.logError(ex.getMessage());
        }

        String pFle;
        if (pUrl == null) {
            pFle = null;
        }
        else {
            String[] pElm = pUrl.getPath().split("/");
            int iCnt = pElm.length;
            if (iCnt > 1) {
                iCnt--;
            }
            else {
                // A single-element split, as for an empty path, takes that lone element.
                iCnt = 0;
            }
            pFle = pElm[iCnt];
        }
        return pFle;
    }

    public static String GetFileNameFromUrl(String pPath) {

        String pFle = GetLastPathSegmentFromUrl(pPath);

        // Keeps the text before the first dot, so "b.tar.gz" gives "b".
        return (pFle != null) ? pFle.split("\\.")[0] : null;
    }

    /**
     * Keeps only parts that split into exactly a key and a value. "a=1&b&c=2=3&d=" yields only
     * a=1, since "d=" splits into one element. A repeated key keeps its last value, nothing is
     * URL-decoded, and pQuery must not be null.
     */
    public static Map<String, String> ParseQueryString(String pQuery) {

        String[] pParams = pQuery.split("&");
        Map<String, String> pMap = new HashMap<>();

        for (String pParam : pParams) {
            String[] pElm = pParam.split("=");
            if (pElm.length == 2) {
                pMap.put(pElm[0], pElm[1]);
            }
        }

        return pMap;
    }

    // Fetches the ID on a worker thread and reports it on the caller's thread
    static public void GetAdvertisingId(final Context pContext, final CommonEventListener pListener) {

        // The Handler binds to the calling thread's Looper, so the caller must run on a thread
        // that has one. The listener then runs on that thread.
        final Handler pHandler = new Handler();
        Thread pThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the lookup throws, and the listener still receives that null.
                String pIdfa = null;
                try {
                    pIdfa = AdvertisingIdClient.getAdvertisingIdInfo(pContext).getId();
                }
                catch (Exception ex) {
                    LogWrapper.logError(ex.getMessage());
                }
                if (pListener != null) {
                    final String pVal = pIdfa;
                    pHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pListener.onEvent(0, pVal);
                        }
                    });
                }
            }
        });
        pThread.start();
    }

    /**
     * Recycles the displayed bitmap before detaching it, so no other view may still draw that
     * bitmap. A drawable that is not a bitmap is only detached.
     */
    static public void ReleaseImageView(ImageView pView) {

        Drawable pDrw;

        if (pView != null) {
            pDrw = pView.getDrawable();
            if (pDrw != null) {
                if (pDrw instanceof BitmapDrawable) {
                    Bitmap pBmp = ((BitmapDrawable) pDrw).getBitmap();
                    if (pBmp != null) {
                        pBmp.recycle();
                    }
                }
                pView.setImageDrawable(null);
            }
        }
    }

    static public void TextViewAllowEmoji(TextView pView) {

        // Passing true creates the extras bundle if it does not exist yet. The two keys are then
        // available to input methods that read them.
        Bundle pExt = pView.getInputExtras(true);
        if (pExt != null) {
            pExt.putBoolean("allowEmoji", true);
            pExt.putBoolean("allowDecoEmoji", true);
        }
    }

    /**
     * Encodes each value as '0' plus the value, so 0 to 78 map to '0' to '~', and values of 79 or
     * more are dropped. For example, [1, 17] gives "1A". StringToList reverses this.
     */
    static public String ListToString(List<Integer> pList) {

        StringBuilder pTxt;

        if (pList == null || pList.size() <= 0) {
            return "";
        }
        pTxt = new StringBuilder();
        for (Integer iVal : pList) {
            if (iVal.intValue() < 79) {
                pTxt.append((char)(iVal.intValue() + '0'));
            }
        }
        return pTxt.toString();
    }

    static public List<Integer> StringToList(String pText) {

        List<Integer> pList = new ArrayList<>();

        if (pText == null) {
            return pList;
        }
        // Each byte from '0' up to '~' becomes its offset from '0', so "1A" gives [1, 17]. Bytes
        // of multi-byte characters are negative and are skipped, like any byte below '0' or the
        // byte 127.
        byte[] pBuf = pText.getBytes();
        for (byte byVal : pBuf) {
            if (byVal >= '0' && byVal < 127) {
                pList.add(Integer.valueOf((int)byVal - '0'));
            }
        }
        return pList;
    }

    // 半角文字以外を含む場合にtrueを返す
    static public boolean IsZenkaku(String pText) {

        // Tests one character at a time. A character outside space-to-tilde and U+FF61 to U+FF9F
        // matches, so "abc" gives false and "aあ" gives true at its second character. An empty
        // string gives false.
        int iLen = pText.length();
        for (int i = 0; i < iLen; i++) {
            if (pText.substring(i, i + 1).matches("[^ -~\uff61-\uff9f]*")) {
                return true;
            }
        }
        return false;
    }
}
