/*
 * Static helpers that classify single characters and split or clean sentence text by punctuation.
 */
package com.eltetec.txtreaderlib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {
    /**
     * 判断是否是数字
     */
    public static Boolean isDigital(char c) {
        // Character.isDigit also accepts non-ASCII digits such as full-width ones, while isLetter
        // below accepts ASCII letters only.
        return Character.isDigit(c);
    }

    /**
     * 判断是否是字母
     */
    public static Boolean isLetter(char c) {
        return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    }

    public static String[] splitStringWithPunctuation(String sentence) {
        // Splits on both the full-width and the ASCII full stop, and split drops trailing empty
        // pieces, so "a.b。" gives ["a", "b"].
        return sentence.split("[。.]");
    }

    public static Boolean isSpecialSymbolThatSplitsASentence(String str){
        String regex = "[!?.！。？]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        // find matches anywhere in the string, so "ok!go" returns true.
        if (m.find()){
            return true;
        }
        else  {
            return false;
        }
    }
    public static String removeSpecialChar(String str)
    {
            // Removes every =, ., ~ and _ wherever it occurs.
            return str.replaceAll("[=\\.~_]", "");
    }
}
