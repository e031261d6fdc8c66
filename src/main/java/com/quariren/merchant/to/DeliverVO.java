/*
 * Plain mutable holder for one supplier charging record: ids, supplier name, a fee amount, a
 * per-charge count and a billing date, each reached through a getter and setter that does no
 * validation.
 */
package com.quariren.merchant.to;

import java.math.BigDecimal;
import java.sql.Date;

//商品与供应商关联 
public class DeliverVO {

	private Integer id;
	private Integer suppId; //供应商id
	private String serveName; //供应商名称
	private BigDecimal feeAmt;//调用金额(元)
	private Integer timeAmt; //一次收费条数
	/**
	 * Declared as java.sql.Date rather than java.util.Date, so setDataDt accepts only the SQL date
	 * type.
	 */
	private Date dataDt; //计费日期
	
	public Date getDataDt() {
		return dataDt;
	}
	public void setDataDt(Date dataDt) {
		this.dataDt = dataDt;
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
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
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
	
	 
}
