package com.quariren.common.utils.constants;

/**
 * 第三方接口表
 */
public enum ThirdApiEnum {
    /**
     * 个人风险名单核验
     */
    RiskListInspect,
    /**
     * 银行卡要素核验
     */
    BankCardAuth

}
