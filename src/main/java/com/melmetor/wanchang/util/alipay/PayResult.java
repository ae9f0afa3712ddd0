/*
 * Keeps only resultStatus from the map; a missing key leaves it null.
 */
package com.melmetor.wanchang.util.alipay;

import java.util.Map;

/** The Alipay SDK's payV2 reply; resultStatus "9000" means paid. */
public class PayResult {
    /**
     * Compare it as text, for example with "9000", not as a number.
     */
    private final String resultStatus;

    public PayResult(Map<String, String> map) {
        resultStatus = map.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
