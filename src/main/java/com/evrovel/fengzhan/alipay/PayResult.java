package com.evrovel.fengzhan.alipay;

import java.util.Map;

/**
 * Reads the map that PayTask.payV2 returns (keys resultStatus, result, memo); resultStatus
 * "9000" means the payment went through.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
