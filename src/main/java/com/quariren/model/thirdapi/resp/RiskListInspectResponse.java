/*
 * RestResult form of a risk list check, adding fraud type labels and a blacklist flag. Unlike
 * RiskListInspectResp, it keeps isBlack as an Integer, and its setters return this for chaining.
 */
package com.quariren.model.thirdapi.resp;

import java.util.List;

public class RiskListInspectResponse extends RestResult {


    private List<String> fraudType;


    private Integer isBlack;




    public RiskListInspectResponse(String code, String message) {
        super(code, message);
    }

    /**
     * Uses RestResult's no-argument constructor; fraudType and isBlack start null.
     */
    public RiskListInspectResponse() {
    }

    public List<String> getFraudType() {
        return fraudType;
    }

    public RiskListInspectResponse setFraudType(List<String> fraudType) {
        this.fraudType = fraudType;
        return this;
    }

    public Integer getIsBlack() {
        return isBlack;
    }

    public RiskListInspectResponse setIsBlack(Integer isBlack) {
        this.isBlack = isBlack;
        return this;
    }
}
