/*
 * Holds and checks an index-query request that adds an encrypted certificate number and an index
 * name to the shared SerialReq fields. fillParams fills in credentials and a serial number, and
 * encodeParams replaces the certificate number with its AES-decrypted form. verify rejects missing
 * fields or a product code outside prodCodeList.
 */
package com.quariren.thirdapiv2.model;

import com.quariren.common.utils.AESUtils;
import com.quariren.model.thirdapi.HandlerStream;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Setter
@ToString
public class IndexV2Req extends SerialReq {

    /**
     * Public, static and mutable, so entries added anywhere widen what verify accepts.
     */
    public static List<String> prodCodeList = new ArrayList<>();
    static {
        prodCodeList.add("PA0011");
    }

    /**
     *身份证号
     */
    @Getter
    private String appntCertNo;

    /**
     * ABCDa-k
     */
    @Getter
    private String queryIndexName;

    /**
     * serialNum is built from the secretId argument, not from this.prodCode. encryMethod is always
     * set to "0".
     */
    public void fillParams(String userName, String password, String secretId) {
        this.userName = userName;
        this.password = password;
        this.encryMethod = "0";
        this.serialNum = this.generate(secretId);
    }

    public HandlerStream<Object> encodeParams(String secretKey, String channelCode) {
        try {
            // The field is overwritten only after Decrypt returns, so on failure it keeps its
            // encrypted value. A second call would try to decrypt the already decrypted text.
            this.appntCertNo = AESUtils.Decrypt(this.appntCertNo, secretKey);
            return HandlerStream.build(HandlerStream.SuccessCode, null, null);
        } catch (Exception e) {
            return HandlerStream.build(HandlerStream.ErrorCode, "secretKey错误", null);
        }
    }

    @Override
    public HandlerStream<Object> verify() {
        // The base checks for mercId and prodCode run first, so a blank prodCode gets the base
        // message before the list check.
        HandlerStream<Object> stream = super.verify();
        if(!stream.isSuccess()) {
            return stream;
        }

        if (StringUtils.isBlank(appntCertNo)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "证件号不能为空", null);
        }

        if (StringUtils.isBlank(queryIndexName)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "查询指数不能为空", null);
        }

        if (!prodCodeList.contains(prodCode)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "产品编号错误", null);
        }

        return HandlerStream.build(HandlerStream.SuccessCode, null, null);
    }

}
