/*
 * Describes one supplier service row in t_datasvs_supplier: the supplier that offers it, its
 * service code and name, endpoint URLs, login parameters and a secret id and key pair, all through
 * plain accessors.
 */
package com.quariren.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 供应商服务
 */
@Table(name = "t_datasvs_supplier")
public class DatasvsSupplier {
    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 供应商编号
     */
    @Column(name = "supp_id")
    private Integer suppId;

    /**
     * 服务代码
     */
    @Column(name = "serve_prd")
    private String servePrd;

    /**
     * 服务名
     */
    @Column(name = "serve_name")
    private String serveName;

    /**
     * 请求url,测试与生产地址以逗号分隔
     */
    @Column(name = "api_url")
    private String apiUrl;

    /**
     * 用户名密码JSON
     */
    @Column(name = "sys_para")
    private String sysPara;

    @Column(name = "secret_id")
    private String secretId;

    @Column(name = "secret_key")
    private String secretKey;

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

    /**
     * Maps to column serve_prd, while the log and distribution tables name the service code column
     * serve_cd.
     */
    public String getServePrd() {
        return servePrd;
    }

    public void setServePrd(String servePrd) {
        this.servePrd = servePrd;
    }

    public String getServeName() {
        return serveName;
    }

    public void setServeName(String serveName) {
        this.serveName = serveName;
    }

    /**
     * Returns the stored text unsplit; picking the test or production entry is left to the caller.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * The JSON is kept as a raw string, and parsing it is left to the caller.
     */
    public String getSysPara() {
        return sysPara;
    }

    public void setSysPara(String sysPara) {
        this.sysPara = sysPara;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
