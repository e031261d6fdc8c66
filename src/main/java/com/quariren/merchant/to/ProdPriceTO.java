package com.quariren.merchant.to;

/**
 * 商品价格信息
 */
public class ProdPriceTO {

}
