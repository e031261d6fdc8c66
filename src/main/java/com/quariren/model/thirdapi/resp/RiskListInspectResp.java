/*
 * Response for a risk list check, holding a code, a message, a blacklist flag, fraud types and a
 * reserve value. It is built either from a RiskListInspectVO or through err. err looks up the
 * message text for a code in ThirdApiConstants.respMapping.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.common.utils.constants.ThirdApiConstants;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.model.thirdapi.RiskListInspectVO;

import java.util.List;

public class RiskListInspectResp {

	private String code;
	private String isBlack;
	private String message;
	private String reserve;
	private List<String> fraudType;
	
	
	public RiskListInspectResp() {
	}
	
	/**
	 * By the end, code and message hold inspectVO's own values, because the last two calls replace
	 * the S000 code and its mapped message. The fraud type list is taken over by reference,
	 * isBlack holds the text form of inspectVO.getIsBlack(), and reserve stays null.
	 */
	public RiskListInspectResp(RiskListInspectVO inspectVO) {
		setCode("S000");
		setMessage(ThirdApiConstants.respMapping.get(code));
		setFraudType(inspectVO.getFraudType());
		setIsBlack(String.valueOf(inspectVO.getIsBlack()));
		setCode(inspectVO.getCode());
		setMessage(inspectVO.getMessage());
	}
	
	/**
	 * Takes the code from the stream's response code, and the message is whatever respMapping
	 * returns for that code; isBlack, fraudType and reserve stay null.
	 */
	public static RiskListInspectResp err(HandlerStream<Object> stream) {
		RiskListInspectResp riskListInspectResp = new RiskListInspectResp();
		riskListInspectResp.code = stream.getRespCode();
		riskListInspectResp.message = ThirdApiConstants.respMapping.get(riskListInspectResp.code);
		return riskListInspectResp;
	}
	
	/**
	 * Works like the stream version, but the code is passed in directly.
	 */
	public static RiskListInspectResp err(String code) {
		RiskListInspectResp riskListInspectResp = new RiskListInspectResp();
		riskListInspectResp.code = code;
		riskListInspectResp.message = ThirdApiConstants.respMapping.get(riskListInspectResp.code);
		return riskListInspectResp;
	}

	public String getCode() {
		return code;
	}

	public String getIsBlack() {
		return isBlack;
	}

	public String getMessage() {
		return message;
	}

	public String getReserve() {
		return reserve;
	}

	public List<String> getFraudType() {
		return fraudType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIsBlack(String isBlack) {
		this.isBlack = isBlack;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public void setFraudType(List<String> fraudType) {
		this.fraudType = fraudType;
	}

	
	
	
}
