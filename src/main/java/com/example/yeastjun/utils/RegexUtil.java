package com.example.yeastjun.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * Scheme optional: "a.com", "www.a.com/x?y=1", "http://127.0.0.1:8080/x" and
     * "https://localhost" pass; "abc", "a b.com" and "http://" do not.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^((https?|ftp)://)?"
                    + "(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([a-z0-9\\u4e00-\\u9fa5]([a-z0-9\\-\\u4e00-\\u9fa5]*[a-z0-9\\u4e00-\\u9fa5])?\\.)+[a-z\\u4e00-\\u9fa5]{2,})"
                    + "(:\\d{1,5})?"
                    + "([/?#]\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * A link must carry its scheme, so that it can be opened with ACTION_VIEW.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Mainland mobile numbers: 11 digits starting with 13-19.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]+$");

    private static final Pattern CONTINUOUS_NUMBER_PATTERN = Pattern.compile("[0-9]+");

    public static boolean isValidURL(String url) {
        if (url == null) {
            return false;
        }
        return URL_PATTERN.matcher(url).matches();
    }

    public static Boolean isLink(String text) {
        if (text == null) {
            return false;
        }
        return LINK_PATTERN.matcher(text).matches();
    }

    /**
     * The value of a query parameter, still URL-encoded; null when the url does not carry it.
     * "http://a.com/s?encryt=ab%2B&x=1" with key "encryt" gives "ab%2B".
     */
    public static String fetchUrlParam(String key, String url) {
        if (key == null || url == null) {
            return null;
        }
        Matcher m = Pattern.compile("[?&]" + Pattern.quote(key) + "=([^&#]*)").matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * The first count letters or digits (Chinese characters included), skipping spaces and
     * symbols: "《三体》 1" with 2 gives "三体". When the text has none, its first count
     * characters are returned as they are.
     */
    public static String extractCharactersBy(String text, int count) {
        if (text == null || count <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int taken = 0;
        for (int i = 0; i < text.length() && taken < count; ) {
            int cp = text.codePointAt(i);
            if (Character.isLetterOrDigit(cp)) {
                sb.appendCodePoint(cp);
                taken++;
            }
            i += Character.charCount(cp);
        }
        if (sb.length() == 0) {
            int end = text.offsetByCodePoints(0, Math.min(count, text.codePointCount(0, text.length())));
            return text.substring(0, end);
        }
        return sb.toString();
    }

    /**
     * The first run of digits: "ep12-3" gives "12"; null when there is none.
     */
    public static String extractFirstContinuousNumber(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CONTINUOUS_NUMBER_PATTERN.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * Only the digits 0-9, at least one.
     */
    public static boolean isPureNumber(String text) {
        if (text == null) {
            return false;
        }
        return NUMBER_PATTERN.matcher(text).matches();
    }

    /**
     * The first letter or digit of the text as a string, e.g. "【Live】Song" gives "L". When
     * there is none, the first character; "" for empty text.
     */
    public static String findFirstNonSpecialChar(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isLetterOrDigit(cp)) {
                return new String(Character.toChars(cp));
            }
            i += Character.charCount(cp);
        }
        return new String(Character.toChars(text.codePointAt(0)));
    }

    /**
     * At least six characters.
     */
    public static boolean checkPasswrdFormat(String password) {
        return password != null && password.length() >= 6;
    }

    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isNumLegal(String phone) {
        if (phone == null) {
            return false;
        }
        return PHONE_PATTERN.matcher(phone).matches();
    }
}
