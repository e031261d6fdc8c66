/*
 * Plain bean for one row of the merchant call export, with hand-written accessors; date and names
 * are text, the count an Integer and the fee a Long.
 */
package com.quariren.merchant.to;

/**
 * 商户调用情况导出行 (DatasvsMerchbalMapper.queryMerchantInvokeInfo); fields are in the export's
 * column order.
 */
public class MerchantInvokeExeclBO {

	private String time; //日期
	private String companyName; //公司名称
	private String name; //产品名称
	private Integer count; //调用次数(次)
	/**
	 * Whole fen, not yuan: a value of 120 is 1.20 yuan, so showing yuan means dividing by 100.
	 */
	private Long totalFee; //调用金额(分)

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Long getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(Long totalFee) {
		this.totalFee = totalFee;
	}
}
