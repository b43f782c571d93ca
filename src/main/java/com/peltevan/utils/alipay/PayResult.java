/*
 * Extracts only the resultStatus value from Alipay's raw answer, leaving "" when it is absent.
 */
package com.peltevan.utils.alipay;

/**
 * 支付宝返回结果: resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    private String resultStatus = "";

    public PayResult(String rawResult) {
        // E.g. "resultStatus={9000};memo={}" yields "9000"; null becomes "null" and matches
        // nothing.
        for (String part : String.valueOf(rawResult).split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
