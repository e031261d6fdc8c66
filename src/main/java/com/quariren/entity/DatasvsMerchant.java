/*
 * Maps t_datasvs_merchant, keyed by merc_id with no generation strategy, so mercId must be set
 * before insert. It carries the merchant's IP allow-list as stored text.
 */
package com.quariren.entity;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 商户
 */
@Table(name = "t_datasvs_merchant")
public class DatasvsMerchant {
    /**
     * 商户ID
     */
    @Id
    @Column(name = "merc_id")
    private Integer mercId;

    /**
     * IP白名单
     */
    @Column(name = "ip_list")
    private String ipList;

    public Integer getMercId() {
        return mercId;
    }

    public void setMercId(Integer mercId) {
        this.mercId = mercId;
    }

    public String getIpList() {
        return ipList;
    }

    public void setIpList(String ipList) {
        this.ipList = ipList;
    }
}
