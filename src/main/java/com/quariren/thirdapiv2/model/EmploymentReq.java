/*
 * Builds and checks an employment verification request. fillParams sets credentials, encryption
 * method "0" and a serial number from the supplied code. encodeParams swaps the certificate number
 * for its AES-decrypted value. verify runs the parent checks, then requires a certificate number
 * and a listed product code, derives validType from that code, and requires a business name for
 * type "01".
 */
package com.quariren.thirdapiv2.model;

import com.quariren.common.utils.AESUtils;
import com.quariren.model.thirdapi.HandlerStream;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class EmploymentReq extends SerialReq {

    // 验证类型
    private String validType;

    // 企业名称
    private String businessName;

    // 证件号码
    private String appntCertNo;

    // 指明 prodCode 的范围
    public static List<String> prodCodeList = new ArrayList<>();
    static {
        prodCodeList.add("PE0051");
        prodCodeList.add("PE0052");
        prodCodeList.add("PE0053");
        prodCodeList.add("PE0054");
        prodCodeList.add("PE0055");
    }

    public void fillParams(String username,String password,String suppliedCode){

        this.userName=username;
        this.password=password;
        this.encryMethod="0";
        this.serialNum=generate(suppliedCode);
    }

    public HandlerStream<Object> encodeParams(String aesKey,String salt){
        try{
            // Decrypt must return before the assignment runs, so a wrong key leaves appntCertNo
            // unchanged and yields the error.
            this.appntCertNo=AESUtils.Decrypt(this.appntCertNo,aesKey);
        }catch (Exception e){
            return HandlerStream.build(HandlerStream.ErrorCode,"secretKey错误",null);
        }
        return HandlerStream.build(HandlerStream.SuccessCode,null,null);
    }

    @Override
    public HandlerStream<Object> verify(){

        // 父类校验
        HandlerStream<Object> result = super.verify();
        // Returns the parent's failure as is, so its message reaches the caller before any local
        // check runs.
        if(!result.isSuccess()){
            return result;
        }

        // 验证 证件号码
        if(StringUtils.isBlank(this.appntCertNo)){
            return HandlerStream.build(HandlerStream.ErrorCode,"证件号不能为空",null);
        }

        // 验证 prodCode 范围
        if(!prodCodeList.contains(prodCode)){
            return HandlerStream.build(HandlerStream.ErrorCode,"产品编号错误",null);
        }

        // 计算 validType
        if("PE0051".equals(prodCode)){
            // 企业雇佣关系验证
            this.validType="01";
        }else if("PE0052".equals(prodCode)){
            this.validType="03";
        }else if("PE0053".equals(prodCode)){
            // For example, PE0053 sets validType to "04"; no product code maps to "02".
            this.validType="04";
        }else if("PE0054".equals(prodCode)){
            this.validType="05";
        }else if("PE0055".equals(prodCode)){
            this.validType="06";
        }

        // 当计算的 validType = "01" 的时候 businessName 不能为空
        if (validType.equals("01")&& StringUtils.isBlank(this.businessName)){
            return HandlerStream.build(HandlerStream.ErrorCode,"企业雇佣关系查询公司名必填",null);
        }

        return  HandlerStream.build(HandlerStream.SuccessCode,null,null);
    }

}
