/*
 * Holds a fraud level and a list of fraud type labels, the same as CreditAndBlacListData without
 * the blacklist flag; it is the payload of TianqiCreditScoreResp.
 */
package com.quariren.model.thirdapi.resp;

import java.util.List;

public class TianqiCreditScoreData {

    private Integer fraud_level;
    private List<String> fraud_type;


    public Integer getFraud_level() {
        return fraud_level;
    }

    public void setFraud_level(Integer fraud_level) {
        this.fraud_level = fraud_level;
    }

    public List<String> getFraud_type() {
        return fraud_type;
    }

    public void setFraud_type(List<String> fraud_type) {
        this.fraud_type = fraud_type;
    }
}
