/*
 * Models a consumption-capability query request on top of SerialReq. fillParams sets the inherited
 * credentials, a fixed encryption method and the serial number, and encodeParams replaces
 * appntCertNo with its AES-decrypted form. verify runs the inherited checks, then checks the
 * certificate number and product code, and finally builds queryIndex from prodCode. Because verify
 * writes queryIndex, any index set by a caller is replaced by the one for the current prodCode.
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

/**
 * 计算消费能力
 */
public class ConsumeablityReq extends SerialReq {

  /**
   * 如果有新的查询类型，只需要在此加入
   */
  public static List<String> prodCodeList = new ArrayList<>();
  static {
    // Each code here needs a matching branch in verify; a code added only to this list passes the
    // product check but leaves all nine indexes null.
    prodCodeList.add("PA0031");
    prodCodeList.add("PA0032");
    prodCodeList.add("PA0033");
  }

  /**
   * 计算消费能力
   */
  @Getter
  @Setter
  @ToString
  public static class QueryIndexObject {
    private String indexA;

    private String indexB;

    private String indexC;

    private String indexD;

    private String indexE;

    private String indexF;

    private String indexG;

    private String indexH;

    private String indexI;

    /**
     * Returns an error only when all nine indexes are null; any single non-null value is enough
     * for success.
     */
    public HandlerStream<Object> verify() {
      if (indexA == null && indexB == null && indexC == null && indexD == null && indexE == null && indexF == null && indexG == null && indexH == null && indexI == null) {
        return HandlerStream.build(HandlerStream.ErrorCode, "查询指数为空", null);
      }
      return HandlerStream.build(HandlerStream.SuccessCode, null, null);
    }

  }

  /**
   * 填充userName password encryMethod serialNum(流水号)
   */
  public void fillParams(String username, String password, String suppliedCode) {
    this.userName = username;
    this.password = password;
    this.encryMethod = "0";
    this.serialNum = generate(suppliedCode);
  }

  /**
   * 对参数解密
   *
   * @param aesKey aes秘钥
   */
  public HandlerStream<Object> encodeParams(String aesKey, String salt) {
    try {
      // If decryption throws, the assignment is skipped, so appntCertNo keeps its previous value
      // and the same error result is returned for any exception.
      this.appntCertNo = AESUtils.Decrypt(this.appntCertNo, aesKey);
      return HandlerStream.build(HandlerStream.SuccessCode, null, null);
    } catch (Exception e) {
      return HandlerStream.build(HandlerStream.ErrorCode, "secretKey错误", null);
    }
  }

  /**
   * 参数校验
   *
   * @return 错误信息
   */
  public HandlerStream<Object> verify() {
    // Inherited checks run first and their failure is returned unchanged, so the messages below
    // appear only once the base request passes.
    HandlerStream<Object> verify = super.verify();
    if (!verify.isSuccess()) {
      return verify;
    }
    if (StringUtils.isBlank(this.appntCertNo)) {
      return HandlerStream.build(HandlerStream.ErrorCode, "证件号不能为空", null);
    }
    if (!prodCodeList.contains(this.prodCode)) {
      return HandlerStream.build(HandlerStream.ErrorCode, "产品编号错误", null);
    }
    // Each call that reaches this point gets a fresh index object; for example, PA0032 sets
    // indexD, indexE and indexF to "1,2" and leaves the other six null.
    this.queryIndex = new QueryIndexObject();
    if("PA0031".equals(this.prodCode)){
      this.queryIndex.setIndexA("1,2");
      this.queryIndex.setIndexB("1,2");
      this.queryIndex.setIndexC("1,2");
    }else if("PA0032".equals(this.prodCode)){
      this.queryIndex.setIndexD("1,2");
      this.queryIndex.setIndexE("1,2");
      this.queryIndex.setIndexF("1,2");
    }else if("PA0033".equals(this.prodCode)){
      this.queryIndex.setIndexG("1,2");
      this.queryIndex.setIndexH("1,2");
      this.queryIndex.setIndexI("1,2");
    }
    return HandlerStream.build(HandlerStream.SuccessCode, null, null);
  }

  /**
   * 证件号码
   */
  private String appntCertNo;

  /**
   * 查询指数
   */
  private QueryIndexObject queryIndex;

  public String getAppntCertNo() {
    return appntCertNo;
  }

  public QueryIndexObject getQueryIndex() {
    return queryIndex;
  }

  public void setAppntCertNo(String appntCertNo) {
    this.appntCertNo = appntCertNo;
  }

  public void setQueryIndex(QueryIndexObject queryIndex) {
    this.queryIndex = queryIndex;
  }

  @Override
  public String toString() {
    return "ConsumeablityReq(appntCertNo=" + this.getAppntCertNo() + ", queryIndex=" + this.getQueryIndex() + ")";
  }
}
