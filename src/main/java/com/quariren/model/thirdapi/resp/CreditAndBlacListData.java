/*
 * Carries a fraud level, a list of fraud type labels and a blacklist flag;
 * TianqiCreditScoreAndBlackListResp uses it as its data payload.
 */
package com.quariren.model.thirdapi.resp;

import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CreditAndBlacListData {
    private Integer fraud_level;
    /**
     * The list reference is stored and returned as given, so later changes a caller makes to that
     * list show through this object.
     */
    private List<String> fraud_type;
    private Integer is_black;
    public CreditAndBlacListData() {
    }

    public Integer getIs_black() {
        return is_black;
    }

    public void setIs_black(Integer is_black) {
        this.is_black = is_black;
    }

    /**
     * Parameter order is fraud level, fraud types, then is_black.
     */
    public CreditAndBlacListData(Integer fraud_level, List<String> fraud_type,Integer is_black) {
        this.fraud_level = fraud_level;
        this.fraud_type = fraud_type;
        this.is_black=is_black;
    }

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

    @Override
    public String toString() {
        // ReflectionToStringBuilder reads every field by reflection, so fields added to the class
        // appear in the output without changes here.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
