package com.quariren.merchant.to;

/**
 * 商户信息对象
 *
 */
public class MerchantTO {
}
