/*
 * Parses the map an Alipay authorization call returns. The constructor does all the work once and
 * the getters only read the result, so any key that is missing leaves its field null.
 */
package bean;

import java.util.Map;

/**
 * The answer of an Alipay authorization: resultStatus and memo, and from the "k=v&k=v" result
 * string its result_code ("200" = authorized) and auth_code. removeBrackets drops the quotes
 * around the values.
 */
public class AuthResult {
    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * A null map, or a missing "result", returns early and leaves the later fields null. Each "&"
     * part is split at its first '=', so a value may itself contain '=', and parts without '=' are
     * skipped. With removeBrackets, result_code="200"&auth_code="A1" gives resultCode 200 and
     * authCode A1.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) {
                continue;
            }
            String value = pair.substring(equals + 1);
            // A lone quote character both starts and ends with a quote, so the length check keeps
            // it as it is.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
