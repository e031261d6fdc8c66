/*
 * Serializable request bean for a data query, with Bean Validation annotations on the merchant,
 * product, sequence and signature fields. toSortedMap copies seven fields into a key-sorted map.
 * checkSign turns that map into a query string with BspAPI, signs it with HMAC-SHA1 and compares
 * the result with signture. Only the setters for sign and dataContent return this for chaining.
 */
package com.quariren.model.thirdapi;

import com.quariren.integration.data.BspAPI;
import com.quariren.web.facade.bean.DataContent;

import java.io.Serializable;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataQueryRequest implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger(DataQueryRequest.class);

	private static final long serialVersionUID = 6861401585419406627L;

	/**商户编号*/
	@Range(min=1,max=65525,message="商户编号mercId输入错误")
	private Integer mercId;
	
	/** 业务产品代码 */
	@NotBlank(message="prodCd不可为空")
	private String prodCd;
	
	/** 业务请求流水号*/
	@NotBlank(message="reqSeqId不可为空")
	private String reqSeqId;
	
	/** 姓名*/
	private String name;
	
	/** 身份证号码*/
	private String idNumber;
	
	/** 手机号码*/
	private String phoneNumber;
	
	/** 借记卡卡号*/
	private String bankCardNumber;
	
	/** 用户终端ip（允许为空）*/
	private String userIp;
	
	/** 终端Id*/
	private String imei;
	/**
	 * idfa, like imei, userIp, sign and dataContent, carries no validation annotation and is left
	 * out of toSortedMap, so it is not covered by checkSign.
	 */
	private String idfa;
	
	/** RSA签名*/
	private String sign;
	
	/** 接口签名*/
	@NotBlank(message="signture不可为空")
	private String signture;

	/** 请求体*/
	private DataContent dataContent;





	public String getSign() {
		return sign;
	}

	/**
	 * Returns this so calls can chain, unlike the void setters below.
	 */
	public DataQueryRequest setSign(String sign) {
		this.sign = sign;
		return this;
	}

	public DataContent getDataContent() {
		return dataContent;
	}

	public DataQueryRequest setDataContent(DataContent dataContent) {
		this.dataContent = dataContent;
		return this;
	}

	public String getReqSeqId() {
		return reqSeqId;
	}

	public void setReqSeqId(String reqSeqId) {
		this.reqSeqId = reqSeqId;
	}

	public Integer getMercId() {
		return mercId;
	}

	public void setMercId(Integer mercId) {
		this.mercId = mercId;
	}

	public String getProdCd() {
		return prodCd;
	}

	public void setProdCd(String prodCd) {
		this.prodCd = prodCd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getBankCardNumber() {
		return bankCardNumber;
	}

	public void setBankCardNumber(String bankCardNumber) {
		this.bankCardNumber = bankCardNumber;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getSignture() {
		return signture;
	}

	public void setSignture(String signture) {
		this.signture = signture;
	}

	@Override
	public String toString() {
		// Reflection lists every field, including idNumber, bankCardNumber, sign and signture.
		return ReflectionToStringBuilder.toString(this, ToStringStyle.DEFAULT_STYLE);
	}

	public String toJson() {
		return "";
	}

	public SortedMap<String, String> toSortedMap() {
		// TreeMap iterates keys in natural String order: bankCardNumber, idNumber, mercId, name,
		// phoneNumber, prodCd, reqSeqId.
		SortedMap<String, String> map = new TreeMap<String, String>();
		// Concatenating with "" turns a null mercId or prodCd into the text "null". The other five
		// values are stored as-is and may be null.
		map.put("mercId", mercId + "");
		map.put("prodCd", prodCd + "");
		map.put("reqSeqId", reqSeqId);
		map.put("name", name);
		map.put("idNumber", idNumber);
		map.put("phoneNumber", phoneNumber);
		map.put("bankCardNumber", bankCardNumber);
		return map;
	}

	public boolean checkSign(String secretKey) {

		SortedMap<String, String> paramData = toSortedMap();

		try {
			String queryString = BspAPI.makeQueryString(paramData, null);

			// Keyed with secretKey, and the query string is encoded as utf-8 before hashing.
			String expectedSign = BspAPI.hmacSHA1(secretKey, queryString, "utf-8");

			logger.info("mercId={},prodCd={},reqSeqId={}", mercId, prodCd, reqSeqId);

			// Case-insensitive; a null signture yields false.
			if (!expectedSign.equalsIgnoreCase(getSignture())) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// Any exception is logged at info level and reported as a failed check, so callers
			// only ever see false.
			logger.info("--err--",  e);
			return false;
		}
	}
	

}
