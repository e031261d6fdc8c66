/*
 * Plain bean for one row of the supplier call export, with hand-written accessors. It holds the
 * supplier, the service, the amount in yuan, the call count and the date as text.
 */
package com.quariren.merchant.to;

import java.math.BigDecimal;

/**
 * 供应商调用情况导出行; fields are in the export's column order.
 */
public class DeliverExcel {

	private Integer id;
	private Integer suppId; //供应商编号
	private String serveName; //服务名
	/**
	 * BigDecimal keeps yuan and cents exact, whereas MerchantInvokeExeclBO carries its fee as
	 * whole fen in a Long, so the two exports differ in unit.
	 */
	private BigDecimal feeAmt; //调用金额(元)
	private Integer timeAmt; //调用次数(次)
	private String dataDt; //调用日期

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getSuppId() {
		return suppId;
	}
	public void setSuppId(Integer suppId) {
		this.suppId = suppId;
	}
	public String getServeName() {
		return serveName;
	}
	public void setServeName(String serveName) {
		this.serveName = serveName;
	}
	public BigDecimal getFeeAmt() {
		return feeAmt;
	}
	public void setFeeAmt(BigDecimal feeAmt) {
		this.feeAmt = feeAmt;
	}
	public Integer getTimeAmt() {
		return timeAmt;
	}
	public void setTimeAmt(Integer timeAmt) {
		this.timeAmt = timeAmt;
	}
	public String getDataDt() {
		return dataDt;
	}
	public void setDataDt(String dataDt) {
		this.dataDt = dataDt;
	}
}
