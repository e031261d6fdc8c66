/*
 * Builds the request body for a bank search call, serialized with fastjson. The constructor fills
 * a generated reference number and a base-info block whose user name and password are chosen by a
 * test flag, then stores the caller's vehicle and policy details as given. Lombok supplies
 * accessors and toString.
 */
package com.quariren.thirdapiv2.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.quariren.thirdapiv2.util.CodeGenerator;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.text.SimpleDateFormat;
import java.util.Date;

@Getter
@Setter
@ToString
public class FinancialBankBySearchReq {

    /**
     * 客户引用流水号
     */

    private String insurerUuid;
    /**
     * 渠道基础信息
     */
    private FinancialBankBySearchReq.FinancialBankBySearchBaseInfo baseInfo;

    /**
     * 要保险的车辆信息
     */
    private FinancialBankBySearchReq.FinancialBankBySearchFinancialProducts financialProductsInfoReq;

    /**
     * Holds the credentials block; bankCode is not set on its own but copied from userName by the
     * outer constructor.
     */
    @Getter
    @Setter
    @ToString
    public static class FinancialBankBySearchBaseInfo {

        private String userName;
        private String passWord;
        //字典编码
        private String bankCode;
    }

    /**
     * Every value is a plain string; idNumber is written to JSON under the key "iDNumber" through
     * its JSONField name.
     */
    @Getter
    @Setter
    @ToString
    public static class FinancialBankBySearchFinancialProducts {

        // 车主名称
        private String ownerName;

        // 证件号码
        @JSONField(name = "iDNumber")
        private String idNumber;

        //车架号
        private String vin;

        // 车牌号码
        private String licenseNo;

        // 证件类型
        private String numberType;

        //营业区域
        private String businessArea;

        //抵押第一受益人
        private String guarantyFirstBeneficiary;

        //投保保险止期
        private String policyEndDate;

        //车损保费
        private String carDamagePremuim;
        //车损保额
        private String carDamage;

        //司机责任保费
        private String liaInsLimtDriverPremuim;
        //司机责任保额
        private String liaInsLimtDriver;

        //乘客责任保费
        private String liaInsLimtPassengerPremuim;
        //乘客责任保额
        private String liaInsLimtPassenger;

        //第三方责任（商业）保费
        private String liaInsLimtThirdPremuim;
        //第三方责任保额
        private String liaInsLimtThird;

        //被保人证件号码
        private String insureHolderIdCard;
        //被保人名称
        private String insureHolderName;
        //被保人保险（商业）
        private String insuredName;

        //风险来源
        private String riskServiceCode;
    }


    /**
     * Joins the given prefix, today's date as eight digits in the default time zone, and the
     * CodeGenerator suffix; a null prefix becomes the text "null" through string concatenation.
     */
    public String generate(String code) {
        // 创建一个SimpleDateFormat对象，定义日期格式
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // 获取当前日期
        String currentDate = dateFormat.format(new Date());
        // 拼接第三方订单号
        return code + currentDate + CodeGenerator.generate();
    }

    /**
     * A null usernamePassword throws NullPointerException when the first credential is read.
     */
    public FinancialBankBySearchReq(boolean isTest, UsernamePassword usernamePassword, String serCode, FinancialBankBySearchFinancialProducts financialProductsInfoReq){
        this.insurerUuid = this.generate(serCode);
        FinancialBankBySearchBaseInfo financialBankBySearchBaseInfo = new FinancialBankBySearchBaseInfo();
        // True selects getUsername and getPassword, false selects getUsername0 and getPassword0.
        financialBankBySearchBaseInfo.setUserName(isTest ? usernamePassword.getUsername() : usernamePassword.getUsername0());
        financialBankBySearchBaseInfo.setPassWord(isTest ? usernamePassword.getPassword() : usernamePassword.getPassword0());
        // Must run after the user name is set, since it reads that value back.
        financialBankBySearchBaseInfo.setBankCode(financialBankBySearchBaseInfo.getUserName());
        this.baseInfo = financialBankBySearchBaseInfo;
        // Keeps the caller's object itself, so later changes to it appear in this request.
        this.financialProductsInfoReq = financialProductsInfoReq;
    }


}
