/*
 * Reads merchant data through two mappers: the merchant row by primary key, the first price row
 * matching a merchant id and product code, and the IP list field of the merchant. The first two
 * return null when nothing matches. queryIpList dereferences selectOne's result directly.
 */
package com.quariren.service.impl;

import com.quariren.entity.DatasvaMerchprodPrice;
import com.quariren.entity.DatasvsMerchant;
import com.quariren.mapper.DatasvaMerchprodPriceMapper;
import com.quariren.mapper.DatasvsMerchantMapper;
import com.quariren.service.MercServices;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("mercServices")
public class MerchantServicesImpl implements MercServices {

    @Autowired
    private DatasvsMerchantMapper datasvsMerchantMapper;

    @Autowired
    private DatasvaMerchprodPriceMapper datasvaMerchprodPriceMapper;

        /**
         * 商户TO
         * @param mercId
         * @return
         */
    @Override
        public DatasvsMerchant queryMercTO(Integer mercId) {
            // An id of 0 short-circuits to null without querying, and a null mercId throws when it
            // is unboxed for this comparison.
            if (mercId==0)
                return null;
            return datasvsMerchantMapper.selectByPrimaryKey(mercId);
        }

        /**
         * 根据产品代码获取商户产品价格
         * @param mercId
         * @param prodCode
         * @return
         */
    @Override
        public DatasvaMerchprodPrice queryMercProdPrice(Integer mercId,String prodCode) {
            // The mapper's select receives an entity carrying only these two values. A null or
            // empty result gives null, and with several rows the first in list order is used.
            DatasvaMerchprodPrice datasvaMerchprodPrice = new DatasvaMerchprodPrice();
            datasvaMerchprodPrice.setMercId(mercId);
            datasvaMerchprodPrice.setProdCd(prodCode);
            List<DatasvaMerchprodPrice> prodPriceLt = datasvaMerchprodPriceMapper.select(datasvaMerchprodPrice);
            if (prodPriceLt == null || prodPriceLt.size() == 0)
                return null;
            return prodPriceLt.get(0);
        }

    @Override
    public String queryIpList(Integer mercId) {
        DatasvsMerchant datasvsMerchant = new DatasvsMerchant();
        datasvsMerchant.setMercId(mercId);
        // Assumes a merchant row exists for mercId and returns its stored IP list string as is.
        return  datasvsMerchantMapper.selectOne(datasvsMerchant).getIpList();
    }
}
