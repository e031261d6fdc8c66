/*
 * Models an inbound third-party API request and checks it in three ways, each returning a
 * HandlerStream. The checks are product availability, signature match and required-field presence.
 * A passing check returns a stream built with SuccessCode. A failing check returns one built with
 * ErrorCode, carrying respCode F006 for the product check, F002 for the signature check and F001
 * for the parameter check. Each check reads the fields set through the setters and changes no
 * state.
 */
package com.quariren.model.thirdapi;

import com.quariren.common.utils.ThirdApiUtils;
import com.quariren.common.utils.constants.ThirdApiEnum;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseReqModel {

    private static final Logger log = LoggerFactory.getLogger(BaseReqModel.class);

    /** 商户编号*/
    private Integer mercId;
    /** 业务产品代码*/
    private String prodCd;
    /** 业务请求流水号*/
    private String reqSeqId;
    /** 姓名*/
    private String name;
    /**手机号码*/
    private String phoneNumber;
    /** 身份证号码*/
    private String idNumber;
    /**  借记卡卡号*/
    private String bankCardNumber;
    /** 接口签名，用于对接口参数校验*/
    private String signture;
    /** 用户终端ip（允许为空）*/
    private String userIp;

    /**
     * 校验产品是否可用
     */
    public HandlerStream<Object> checkProdCode(ThirdApiEnum api) {

        // Only RiskListInspect passes; any other value, including null, gets an error with an
        // empty message and respCode F006.
        if(api == ThirdApiEnum.RiskListInspect) {
            return HandlerStream.build(HandlerStream.SuccessCode,"",null);
        }
        return HandlerStream.build(HandlerStream.ErrorCode,"",null, "F006");
    }

    /**
     * 判断签名是否正确
     */
    public HandlerStream<Object> checkSign(String accessKey) {
        try {
            // Computes HMAC-SHA1, keyed with accessKey, over the query string ThirdApiUtils builds
            // from this whole object, then compares it with the supplied signture.
            String sign = ThirdApiUtils.hmacSHA1(accessKey, ThirdApiUtils.makeQueryString(this));
            // The comparison ignores case, and a null signture makes equalsIgnoreCase return
            // false, so it falls through to F002.
            if (sign.equalsIgnoreCase(this.signture)) {
                return HandlerStream.build(HandlerStream.SuccessCode,"",null);
            }
        } catch (InvalidKeyException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // A crypto or encoding exception gives the same F002 result as a mismatch; only this
            // path writes a log line.
            log.error("sign验证失败!" + this.signture);
            return HandlerStream.build(HandlerStream.ErrorCode,"sign验证失败",null, "F002");
        }
        return HandlerStream.build(HandlerStream.ErrorCode,"sign验证失败",null, "F002");
    }

    /** 校验参数 */
    public HandlerStream<Object> checkParams(ThirdApiEnum api) {
        // mercId must lie in 1..65525 inclusive, so 0 or 65526 fails. Checks run in this order and
        // the first failure returns, so a caller sees one F001 message at a time.
        if (this.mercId == null || this.mercId<1 || this.mercId>65525) {
            return HandlerStream.build(HandlerStream.ErrorCode,"商户号有误",null,"F001");
        }
        // These string checks reject only null or empty values; a value of spaces passes.
        // idNumber, bankCardNumber and userIp are never checked.
        if (this.prodCd == null || this.prodCd.isEmpty()) {
            return HandlerStream.build(HandlerStream.ErrorCode,"prodCd不可为空",null,"F001");
        }
        if (this.reqSeqId == null || this.reqSeqId.isEmpty()) {
            return HandlerStream.build(HandlerStream.ErrorCode,"reqSeqId不可为空",null,"F001");
        }
        if (this.name == null || this.name.isEmpty()) {
            return HandlerStream.build(HandlerStream.ErrorCode,"name不可为空",null,"F001");
        }
        if (this.phoneNumber == null || this.phoneNumber.isEmpty()) {
            return HandlerStream.build(HandlerStream.ErrorCode,"phoneNumber不可为空",null,"F001");
        }
        if (this.signture == null || this.signture.isEmpty()) {
            return HandlerStream.build(HandlerStream.ErrorCode,"signture不可为空",null,"F001");
        }
        // The success message here is "suc", while the other success results in this class carry
        // an empty message.
        return HandlerStream.build(HandlerStream.SuccessCode,"suc",null);
    }

    public Integer getMercId() {
        return mercId;
    }

    public String getProdCd() {
        return prodCd;
    }

    public String getReqSeqId() {
        return reqSeqId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getSignture() {
        return signture;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setMercId(Integer mercId) {
        this.mercId = mercId;
    }

    public void setProdCd(String prodCd) {
        this.prodCd = prodCd;
    }

    public void setReqSeqId(String reqSeqId) {
        this.reqSeqId = reqSeqId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public void setSignture(String signture) {
        this.signture = signture;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }
}
