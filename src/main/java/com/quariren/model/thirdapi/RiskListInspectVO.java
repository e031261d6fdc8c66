/*
 * Response object for the risk-list check, adding a fraud-type list and a blacklist flag to the
 * code and message held by ThirdDataRespAbs.
 */
package com.quariren.model.thirdapi;

import java.util.List;

public class RiskListInspectVO extends ThirdDataRespAbs {

    /** 153001 存在欺诈 153002 外部高风险 153003 本地高风险 不存在任何一个时返回为空*/
    private List<String> fraudType;
    /** 153004 借款黑名单，未逾期及本条均有则返回153004 1-仅本地黑名单 0-未命中本地或外部黑名单 无此字段表示无匹配结果*/
    private Integer isBlack;

    /**
     * Fills only the inherited code and message, leaving fraudType and isBlack null.
     */
    public RiskListInspectVO(String code, String message) {
        super.setCode(code);
        super.setMessage(message);
    }

    public RiskListInspectVO() {
    }

    public List<String> getFraudType() {
        return fraudType;
    }

    /**
     * Returns this so calls can chain.
     */
    public RiskListInspectVO setFraudType(List<String> fraudType) {
        this.fraudType = fraudType;
        return this;
    }

    public Integer getIsBlack() {
        return isBlack;
    }

    /**
     * Returns this so calls can chain.
     */
    public RiskListInspectVO setIsBlack(Integer isBlack) {
        this.isBlack = isBlack;
        return this;
    }
}
