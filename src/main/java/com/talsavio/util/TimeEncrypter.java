/*
 * Produces local date-time strings and turns them into digit strings through a fixed per-character
 * substitution in encriptionStr.
 */
package com.talsavio.util;

import java.util.Calendar;

public class TimeEncrypter
{
    /**
     * Each character found in defArr is replaced by the two-digit code at the same index in
     * encArr. Any other character, such as an uppercase letter, is dropped, so a 19-character
     * "yyyy-MM-dd HH:mm:ss" text yields 38 digits.
     */
    protected static String encriptionStr(String pSrc)
    {
        String[] defArr =
        {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
            "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
            "u", "v", "w", "x", "y", "z", "0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9",
            "-", ":", " ", "+"
        };
        String encArr[] =
        {
            "11", "28", "94", "15", "52", "77", "55", "33", "62", "20",
            "35", "96", "29", "00", "45", "02", "84", "48", "51", "97",
            "49", "90", "21", "69", "74", "60", "89", "65", "87", "08",
            "30", "32", "43", "56", "42", "95", "59", "41", "39", "19"
        };
        int t_length = pSrc.length();
        int d_length = defArr.length;
        StringBuffer pBuff = new StringBuffer();
        String pSub;

        for (int i = 0; i < t_length; i++)
        {
            pSub = pSrc.substring(i, i + 1);

            for (int j = 0; j < d_length; j++)
            {
                if (defArr[j].equals(pSub))
                    pBuff.append(encArr[j]);
            }
        }
        return pBuff.toString();
    }

    public static String getCurrentDate()
    {
        String pStr;
        Calendar pCal = Calendar.getInstance();

        pStr = CmUtility.TextFromDate(pCal.getTime(), "yyyy-MM-dd HH:mm:ss");
        return pStr;
    }

    public static String getEncBaseDate()
    {
        Calendar pCal = Calendar.getInstance();

        String pPri = CmUtility.TextFromDate(pCal.getTime(), "yyyy-MM-dd HH:mm:ss");
        
        // Both offsets are in milliseconds. For a zone nine hours ahead with no daylight saving,
        // 32400000 becomes 32400, and a negative offset keeps its minus sign, which the table also
        // encodes.
        int iOffset = pCal.get(Calendar.ZONE_OFFSET) + pCal.get(Calendar.DST_OFFSET);
        iOffset/=1000; //msec⇒sec
        return String.format("%s %d", pPri,iOffset);
    }

    public static String getEncryptDate(String pSrc)
    {
        return encriptionStr(pSrc);
    }

}
