/*
 * Pairs each order outcome with a description and a numeric status; the setters change the single
 * shared constant, so every user of that value sees the change for the rest of the run.
 */
package com.quariren.common.utils;

public enum OrderStatus {

    SUCCESS("成功", 1), FALSE("失败", 0), REPETITIVE("重复", 2),	TEST2PROD("测试收费状态",9),
    invokingOwnType("调本地", 3),invokeThirdTestSource("调用第三方测试源", 4);

    /**
     * 状态
     */
    private Integer status;
    
    private String desc;

    private OrderStatus(String desc,Integer status) {
        this.status = status;
        this.desc = desc;
    }
    
	public Integer getStatus() {
		return status;
	}

	public OrderStatus setStatus(Integer status) {
		this.status = status;
		return this;
	}

	public String getDesc() {
		return desc;
	}

	public OrderStatus setDesc(String desc) {
		this.desc = desc;
		return this;
	}


}
