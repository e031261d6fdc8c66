/*
 * Builds and checks a request for product PA0021, layered on fields and checks inherited from
 * SerialReq. fillParams sets the inherited credentials, fixes encryMethod to "0" and derives
 * serialNum from secretId via the inherited generate. verify runs the superclass checks before its
 * own. encodeParams replaces appntCertNo with its AES-decrypted plaintext.
 */
package com.quariren.thirdapiv2.model;

import com.quariren.common.utils.AESUtils;
import com.quariren.model.thirdapi.HandlerStream;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@ToString
@Setter
@Getter
@EqualsAndHashCode(callSuper = true)
public class HighnetWorthV1Req extends SerialReq {

    private String appntCertNo;
    private String queryIndexName;

    /**
     * Overwrites the inherited fields on each call; the serial number is produced anew from
     * secretId every time.
     */
    public void fillParams(String userName , String password , String secretId){
        this.userName = userName;
        this.password = password;
        this.encryMethod = "0";
        this.serialNum = generate(secretId);

    }

    public static List<String> prodCodeList = new ArrayList<>();

    static {
        prodCodeList.add("PA0021");
    }

    /**
     * 解密证件号
     * @param secretKey AES密钥
     * @param salt 未使用
     */
    public HandlerStream<Object> encodeParams(String secretKey, String salt) {
        try{
            // On an exception, appntCertNo keeps its previous value and the error result is
            // returned.
            this.appntCertNo = AESUtils.Decrypt(appntCertNo, secretKey);

            return HandlerStream.build(HandlerStream.SuccessCode, null,null);
        }catch (Exception e){
            return HandlerStream.build(HandlerStream.ErrorCode, "secretKey错误", null);
        }
    }


    @Override
    public HandlerStream<Object> verify(){
        // A superclass failure is returned unchanged, so its messages take precedence over the
        // checks below.
        HandlerStream<Object> verify = super.verify();
        if(!verify.isSuccess()){
            return verify;
        }
        if(StringUtils.isBlank(appntCertNo)){
            return HandlerStream.build(HandlerStream.ErrorCode,"证件号不能为空",null);
        }
        if(StringUtils.isBlank(queryIndexName)){
            return HandlerStream.build(HandlerStream.ErrorCode,"查询指数不能为空",null);
        }
        // prodCode is inherited; only PA0021 passes, and matching is exact.
        if(!prodCodeList.contains(prodCode)){
            return HandlerStream.build(HandlerStream.ErrorCode,"产品编号错误",null);
        }
        return HandlerStream.build(HandlerStream.SuccessCode,null,null);
    }
}
