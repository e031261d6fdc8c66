/*
 * Holds the consumption-capability query response on top of SerialResp, adding a nullable data
 * payload and two status helpers: is200 checks the inherited return code and hasData checks the
 * payload's own query status.
 */
package com.quariren.thirdapiv2.model;

import lombok.Data;

public class ConsumeablityResp extends SerialResp {

  public boolean is200() {
    return "200".equals(this.getRetCode());
  }

  public boolean hasData() {
    // Returns true only when a payload exists and its queryStatus is exactly "000"; a null status
    // yields false.
    if (this.data == null) {
      return false;
    }
    String queryStatus = this.data.getQueryStatus();
    return "000".equals(queryStatus);
  }

  @Data
  public static class ConsumeablityData {

    /**
     * 查询状态,000:成功
     */
    private String queryStatus;

    /**
     * For each of indexA to indexI, as requested through QueryIndexObject, there is a rank field
     * and a median field.
     */
    private String firstChargeSign;

    private String secondChargeSign;

    private String thirdChargeSign;

    private String indexArank;

    private String indexAmedian;

    private String indexBrank;

    private String indexBmedian;

    private String indexCrank;

    private String indexCmedian;

    private String indexDrank;

    private String indexDmedian;

    private String indexErank;

    private String indexEmedian;

    private String indexFrank;

    private String indexFmedian;

    private String indexGrank;

    private String indexGmedian;

    private String indexHrank;

    private String indexHmedian;

    private String indexIrank;

    private String indexImedian;


  }

  private ConsumeablityData data;

  public ConsumeablityData getData() {
    return data;
  }

  public void setData(ConsumeablityData data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return "ConsumeablityResp(data=" + this.getData() + ")";
  }
}
