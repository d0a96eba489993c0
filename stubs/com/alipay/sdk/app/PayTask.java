// Stand-in for the Alipay SDK (not served here; a billing service): no payment can be made, so
// every payment request answers unpaid, as when the user cancels in the Alipay cashier:
// resultStatus "6001", a memo saying so, and an empty result. Nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers at once with the unpaid result; the order string is not sent anywhere. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
