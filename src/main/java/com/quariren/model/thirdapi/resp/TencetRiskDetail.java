/*
 * Holds one integer risk code as an element of TencentAntiFraudResp's riskInfo list; it reads 0
 * when never set.
 */
package com.quariren.model.thirdapi.resp;

public class TencetRiskDetail {

    private int riskCode;

    public int getRiskCode() {
        return riskCode;
    }

    public void setRiskCode(int riskCode) {
        this.riskCode = riskCode;
    }
}
