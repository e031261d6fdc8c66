/*
 * Merchant lookups keyed by merchant id: the merchant record, its price row for one product code,
 * and its IP list string.
 */
package com.quariren.service;

import com.quariren.entity.DatasvaMerchprodPrice;
import com.quariren.entity.DatasvsMerchant;

/**
 * @description: 商户接口类
 */
public interface MercServices {


    /**
     * 获取TO
     * @param mercId
     * @return
     */
    public DatasvsMerchant queryMercTO(Integer mercId);

    public DatasvaMerchprodPrice queryMercProdPrice(Integer mercId, String prodCode);




    public String queryIpList(Integer mercId);
}
