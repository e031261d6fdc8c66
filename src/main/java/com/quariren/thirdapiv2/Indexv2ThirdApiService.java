/*
 * Handles one paid query to an external supplier, using the supplier row for service code S046.
 * The request is checked, supplier settings and credentials are loaded and validated, and the
 * merchant's key, IP allow-list and product subscription are checked. The request is then posted
 * as JSON and the log is closed with the result. A test flag picks either a trial quota, with a
 * log row inserted before the call, or a production balance check, with a fee deduction after a
 * result with status 000. Supplier id, merchant id, product row and balance row are logged along
 * the way.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.common.utils.HttpUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.model.IndexV2Req;
import com.quariren.thirdapiv2.model.IndexV2Resp;
import com.quariren.thirdapiv2.model.UsernamePassword;
import com.quariren.thirdapiv2.util.ThirdHttpClient;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class Indexv2ThirdApiService extends BaseThirdApiService <IndexV2Req, IndexV2Resp> {

    private static final Logger log = LoggerFactory.getLogger(Indexv2ThirdApiService.class);

    public static final Integer SupplierCode = 88888;
    /**
     * Service code passed to querySupplier to select the supplier row holding this service's URLs,
     * credentials and keys.
     */
    public static final String SupplierServeCd = "S046";

    /**
     * Checks run in a fixed order, and the first failure decides the returned code. SuccessCode is
     * returned for both S000 and F009, where the supplier replied without 200, so the code must be
     * read and not only the success flag.
     */
    @Transactional
    public HandlerStream<IndexV2Resp> api(boolean isTestEnv, IndexV2Req req, HttpServletRequest request) {

        // 具体请求参数校验
        HandlerStream<Object> verifyReq = req.verify();
        if (!verifyReq.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, verifyReq.getMsg(), null, "F000");
        }

        String env = isTestEnv ? "测试-" : "生产-";

        // 获取对应的供应商用户名密码
        DatasvsSupplier datasvsSupplier = querySupplier(SupplierServeCd);
        if (datasvsSupplier == null || datasvsSupplier.getId() == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:找不到对应供应商", null, "F001");
        }
        log.info("供应商信息:"+datasvsSupplier.getId());
        // 参数解析
        String apiUrl = datasvsSupplier.getApiUrl(); // 请求url,测试与生产地址以逗号分隔
        String sysPara = datasvsSupplier.getSysPara(); // 用户名密码JSON
        String secretId = datasvsSupplier.getSecretId();
        String salt = datasvsSupplier.getSecretKey();

        if (StringUtils.isBlank(apiUrl)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:供应商apiUrl参数错误", null, "F001");
        }
        if (StringUtils.isBlank(sysPara)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:供应商sysPara参数错误", null, "F001");
        }
        if (StringUtils.isBlank(secretId)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:供应商secretId参数错误", null, "F001");
        }
        if (StringUtils.isBlank(salt)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:供应商secretKey参数错误", null, "F001");
        }

        // sysPara must be JSON with a non-blank username and password; otherwise F001 is returned
        // before any merchant lookup.
        UsernamePassword usernamePassword = JSON.parseObject(sysPara, UsernamePassword.class);
        if (usernamePassword == null || StringUtils.isBlank(usernamePassword.getUsername()) || StringUtils.isBlank(usernamePassword.getPassword()) ) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"风险管控评估指数:供应商username参数错误", null, "F001");
        }

        // 参数加密及设置
        req.fillParams(usernamePassword.getUsername(), usernamePassword.getPassword(), secretId);

        WebMerchant datasvsMerchant = this.merchantMapper.selectByPrimaryKey(req.getMercId());
        // Logged before the existence check, so unknown merchant ids are traced as well.
        log.info("商户信息:"+req.getMercId());
        if (datasvsMerchant == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常", null, "F002");
        }
        String aesKey = datasvsMerchant.getSecretKey();
        if (StringUtils.isBlank(aesKey)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey null", null, "F002");
        }

        HandlerStream<Object> encodeRet = req.encodeParams(aesKey, salt);
        if (!encodeRet.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey error", null, "F002");
        }

        String ipList = datasvsMerchant.getIpList();
        // Only a merchant with an allow-list is IP-checked, so an empty list admits any address;
        // with a list, a blank client address is rejected.
        if (StringUtils.isBlank(ipList) == false) {
            String clientIpAddr= HttpUtils.getClientIpAddr(request);
            log.info("Indexv2ThirdApiService 请求IP:" + clientIpAddr);
            //比对原ip
            if (StringUtils.isBlank(ipList) == false && ipListContains(ipList, clientIpAddr) == false) {
                return HandlerStream.build(HandlerStream.ErrorCode,"商户IP信息异常by ip addr error", null, "F002");
            }
        }


        // 产品检查
        WebMerchantProduct prodPrice = queryProdByMidProId(req.getMercId(), req.getProdCode());
        // Logged before the null check; fastjson writes a null row as the text null, so the line
        // appears even when F003 follows.
        log.info("商户产品信息:"+JSON.toJSONString(prodPrice));
        if (prodPrice == null || !"1".equals(prodPrice.getUseState())) {
            return HandlerStream.build(HandlerStream.ErrorCode, "未拥有该产品或产品已失效", null, "F003");
        }

        // Declared without a value and assigned in both branches, null on the test branch, so the
        // deduction below can only happen in production.
        DatasvsMerchbal queryBalProd ;
        Integer orderLogIdTest;
        if (isTestEnv) {
            queryBalProd = null;
            Integer testCountYet = 0;
            Integer testCnt = prodPrice.getTestCnt();
            testCountYet = this.datasvsOrderLogtMapper.getTestTimesByMercIdAndProdCd(req.getMercId(),req.getProdCode());
            // E.g. testCnt 3 with 3 earlier test calls logged for this merchant and product
            // returns F004; below the limit, a log row is inserted and its id is kept for the
            // update after the call.
            if (testCountYet >= testCnt) {
                return HandlerStream.build(HandlerStream.ErrorCode, "测试次数已用完", null, "F004");
            }
            // 记录日志
            orderLogIdTest = this.insertLogPreTest(req, req.getProdCode(), prodPrice.getDealFee());

        } else {
            // No log row exists yet in production, so this id is not used on this path.
            orderLogIdTest = 0;
            DatasvsMerchbal queryBal = this.merchBalServices.queryMercBal(req.getMercId());
            log.info("商户余额信息:"+JSON.toJSONString(queryBal));
            if (queryBal == null) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额信息异常", null, "F005");
            }
            queryBalProd = queryBal;
            // A balance of 7.90 plus an overdraft of 2.60 counts as 10.50 against the fee.
            BigDecimal availableAmt = queryBal.getBalAmt().add(queryBal.getOverdraftAmt());
            // The fee is truncated to an integer before comparing, e.g. a dealFee of 4.60 is
            // compared as 4.
            if (availableAmt.compareTo(new BigDecimal(prodPrice.getDealFee().intValue())) < 0) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额不足", null, "F006");
            }
        }

        // 发起请求
        String jsonString = JSON.toJSONString(req);
        String[] urls = apiUrl.split(",");
        // apiUrl must list the test address first and the production address second; with one
        // address, the production path throws ArrayIndexOutOfBoundsException on urls[1].
        String url = isTestEnv ? urls[0] : urls[1];

        HandlerStream<String> postRet = ThirdHttpClient.post(jsonString, url);
        // On transport failure nothing is deducted, the log is closed as unsuccessful with no
        // response, and F010 is returned.
        if (postRet.isSuccess() == false) {
            log.info("风险管控评估指数调用失败, 接口未请求到服务器"+jsonString);
            // 回调日志
            if (isTestEnv) {
                this.updateLogPreTest(orderLogIdTest, null, false);
            } else {
                this.updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), null, false);
            }
            return HandlerStream.build(HandlerStream.ErrorCode, "网络请求失败", null, "F010");
        }
        // 请求成功处理
        String jsonResp = postRet.getData();
        IndexV2Resp resp = JSON.parseObject(jsonResp, IndexV2Resp.class);

        if (resp.is200()) { // 接口调用成功

            // Status 000 alone marks a successful query; it drives both the deduction and the
            // success flag in the log.
            String queryStatus = resp.getData().getQueryStatus();

            // 接口返回成功
            if ("000".equals(queryStatus) && queryBalProd != null) {
                // 扣款
                BigDecimal subtract = queryBalProd.getBalAmt().subtract(new BigDecimal(prodPrice.getDealFee().intValue()));
                // Only balAmt is reduced, e.g. 9.20 minus an integer fee of 4 leaves 5.20; the
                // overdraft amount stays as it was, so the balance goes below zero when the check
                // relied on the overdraft.
                merchBalServices.updateAmt(queryBalProd, subtract);
            }
            // 回调日志
            if (isTestEnv) {
                this.updateLogPreTest(orderLogIdTest, resp, "000".equals(queryStatus));
            } else {
                this.updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), resp, "000".equals(queryStatus) );
            }
            return HandlerStream.build(HandlerStream.SuccessCode, "成功", resp, "S000");
        } else {
            // 回调日志
            if (isTestEnv) {
                this.updateLogPreTest(orderLogIdTest, resp, false);
            } else {
                this.updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), resp, false);
            }

            // A reply without 200 is still handed back, with SuccessCode but code F009, after the
            // log is closed as unsuccessful.
            return HandlerStream.build(HandlerStream.SuccessCode, "接口调用异常", resp, "F009");
        }
    }

    /**
     * Entries are separated by any run of characters other than hex digits, dots and colons, so
     * "a.b.c.d, e.f.g.h" and "a.b.c.d;e.f.g.h" both give two entries. Each entry is compared as
     * exact text with the trimmed client address, ignoring case.
     */
    private static boolean ipListContains(String ipList, String clientIpAddr) {
        if (StringUtils.isBlank(clientIpAddr)) {
            return false;
        }
        String ip = clientIpAddr.trim();
        for (String entry : ipList.split("[^0-9A-Fa-f.:]+")) {
            if (!entry.isEmpty() && entry.equalsIgnoreCase(ip)) {
                return true;
            }
        }
        return false;
    }


}
