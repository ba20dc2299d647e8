/*
 * Converts text to lowercase, toneless pinyin with syllables joined by "/", turning digits into
 * Chinese numerals first so they are converted too. The blur variant then folds similar-sounding
 * initials and finals together so that near-miss spellings produce the same key for fuzzy
 * matching.
 */
package com.zalmevik.hiphone.base.util;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.ju.lib.utils.log.LogUtil;

public class PinyinUtil {

    private static final String separator = "/";

    public static String toPinyin(String src) {
        if (TextUtils.isEmpty(src)) return "";
        // Each digit becomes its numeral character, e.g. "3" becomes 三, which converts to "san".
        if (!TextUtils.isEmpty(src) && src.matches(".*\\d.*")) {
            src = src.replace("1", "一")
                     .replace("2", "二")
                     .replace("3", "三")
                     .replace("4", "四")
                     .replace("5", "五")
                     .replace("6", "六")
                     .replace("7", "七")
                     .replace("8", "八")
                     .replace("9", "九")
                     .replace("0", "零");
        }
        String result = "";
        try {
            result = PinyinHelper.convertToPinyinString(src, separator, PinyinFormat.WITHOUT_TONE);
            LogUtil.i("PinyinUtil", "convert to pinyin chinese:", src, ", pinyin:", result);
        } catch (Throwable e) {
            LogUtil.e("PinyinUtil", "convert to pinyin fail:", src, ", error:", e);
            result = "";
        }
        return result.toLowerCase();
    }


    public static String toPinyinBlur(String src) {
        if (TextUtils.isEmpty(src)) return "";
        String result = toPinyin(src);
        // Initial rules match only after a "/" separator, so the first syllable's initial is never
        // folded. Example: "zhang/san" keeps "zh" and becomes "zhan/san" through the "ang" rule.
        result = result
            .replace("/zh", "/z")
            .replace("/ch", "/c")
            .replace("/sh", "/s")
            .replace("/h", "/f")
            .replace("/r", "/l")
            .replace("/n", "/l")
            .replace("ang", "an")
            .replace("eng", "en")
            .replace("ing", "in")
            .replace("iang", "ian")
            .replace("uang", "uan");
        return result;
    }

}
