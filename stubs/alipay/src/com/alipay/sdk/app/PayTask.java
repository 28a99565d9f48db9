// Stand-in for the Alipay SDK (com.alipay.sdk.app), which the registry does not serve.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in: there is no Alipay client or service here, so every payment comes back
 * unpaid, as status 6001 (cancelled), and never as 9000 (paid).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with the same keys the SDK returns: resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The Alipay payment service is not available here; nothing was paid.");
        return result;
    }
}
