/*
 * Copies the three known keys of the raw map into fields, then splits result on "&" to pick out
 * result_code; any other key or pair is ignored.
 */
package com.example.yeastjun.pay.utils.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map an auth call answers with: resultStatus, memo and result, where result is
 * "key=value&key=value" holding result_code ("200" authorised). With removeBrackets the quotes
 * around result_code's value are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            // A null map leaves every field null, resultCode included.
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        if (result == null) {
            // Without a result string there is no result_code to look for.
            return;
        }
        // If result_code appears more than once, the last pair wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // The length check keeps a lone quote from reaching substring(1, 0); a quoted
                // "200" becomes 200, while an unquoted 200 stays as it is.
                if (removeBrackets && resultCode.length() >= 2 && resultCode.startsWith("\"") && resultCode.endsWith("\"")) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    @Override
    public String toString() {
        // resultCode is left out of this text.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
