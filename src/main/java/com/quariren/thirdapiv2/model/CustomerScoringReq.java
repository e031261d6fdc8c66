/*
 * Models the customer scoring request on SerialReq: fillParams sets the inherited credentials and
 * serial number, encodeParams AES-decrypts appntCertNo in place, and verify chains the inherited
 * checks with the certificate-number and product-code checks. Lombok generates the accessors and
 * toString, and an equals/hashCode that also covers superclass fields.
 */
package com.quariren.thirdapiv2.model;

import com.quariren.common.utils.AESUtils;
import com.quariren.model.thirdapi.HandlerStream;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;

/**
 * 人车评分
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomerScoringReq extends SerialReq {

    /**
     * 如果有新的查询类型，只需要在此加入
     */
    public static List<String> prodCodeList = new ArrayList<>();

    static {
        prodCodeList.add("PA0041");
    }


    public void fillParams(String username, String password, String suppliedCode) {
        this.userName = username;
        this.password = password;
        this.encryMethod = "0";
        this.serialNum = generate(suppliedCode);
    }


    public HandlerStream<Object> encodeParams(String aesKey, String salt) {
        try {
            // If decryption throws, the assignment is skipped, so appntCertNo keeps its previous
            // value.
            this.appntCertNo = AESUtils.Decrypt(this.appntCertNo, aesKey);
            return HandlerStream.build(HandlerStream.SuccessCode, null, null);
        } catch (Exception e) {
            return HandlerStream.build(HandlerStream.ErrorCode, "secretKey错误", null);
        }
    }


    public HandlerStream<Object> verify() {
        HandlerStream<Object> verify = super.verify();
        if (!verify.isSuccess()) {
            return verify;
        }
        if (StringUtils.isBlank(this.appntCertNo)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "证件号不能为空", null);
        }
        // Only PA0041 is accepted unless more codes are added to prodCodeList; a null prodCode
        // fails this contains test.
        if (!prodCodeList.contains(this.prodCode)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "产品编号错误", null);
        }
        return HandlerStream.build(HandlerStream.SuccessCode, null, null);
    }

    /**
     * 证件号码
     */
    private String appntCertNo;
}
