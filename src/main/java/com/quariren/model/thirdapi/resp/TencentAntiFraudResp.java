/*
 * Holds an anti-fraud query result on top of ThirdDataRespAbs's code and message: a code
 * description, two found flags, a post time, a list of risk details and a risk score. All setters
 * are void and store values as given.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

import java.util.List;

public class TencentAntiFraudResp extends ThirdDataRespAbs {

    private String codeDesc;
    /**
     * found, idFound and riskScore are primitive ints, so they read 0 rather than null when never
     * set, and an unset value cannot be told apart from a real 0.
     */
    private int found;
    private int idFound;
    private String postTime;
    /**
     * Each TencetRiskDetail holds one int risk code; the list is stored and returned by reference.
     */
    private List<TencetRiskDetail> riskInfo;
    private int riskScore;

    public TencentAntiFraudResp() {
    }

    public TencentAntiFraudResp(String code, String message) {
        super(code, message);
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getFound() {
        return found;
    }

    public void setFound(int found) {
        this.found = found;
    }

    public int getIdFound() {
        return idFound;
    }

    public void setIdFound(int idFound) {
        this.idFound = idFound;
    }

    public List<TencetRiskDetail> getRiskInfo() {
        return riskInfo;
    }

    public void setRiskInfo(List<TencetRiskDetail> riskInfo) {
        this.riskInfo = riskInfo;
    }

    public int getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }
}
