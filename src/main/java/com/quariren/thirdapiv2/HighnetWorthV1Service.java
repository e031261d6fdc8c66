/*
 * Serves one paid data query to an external supplier. It validates the request, loads the supplier
 * row for service code S047 and checks its settings, then checks the calling merchant's key, IP
 * allow-list and product subscription before posting the request as JSON. A test flag chooses
 * between two paths: a trial path, which enforces a per-product quota and inserts a log row before
 * the call, and a production path, which checks balance plus overdraft and deducts the fee after a
 * result with status 000. Every early exit returns an ErrorCode HandlerStream.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.common.utils.HttpUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.model.HighnetWorthV1Req;
import com.quariren.thirdapiv2.model.HighnetWorthV1Resp;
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
public class HighnetWorthV1Service extends BaseThirdApiService<HighnetWorthV1Req, HighnetWorthV1Resp> {

    private static final Logger log = LoggerFactory.getLogger(HighnetWorthV1Service.class);

    public static final Integer SupplierCode = 88888;
    /**
     * Service code passed to querySupplier to select the supplier row whose URLs, credentials and
     * keys this service uses.
     */
    public static final String SupplierServeCd = "S047";

    /**
     * Checks run in a fixed order, and the first failing one decides the returned code.
     * SuccessCode comes back both for S000 and for F009, where the supplier answered without 200,
     * so callers must read the code and not only the success flag.
     */
    @Transactional
    public HandlerStream<HighnetWorthV1Resp> api(boolean isTestEnv, HighnetWorthV1Req req, HttpServletRequest request) {

        // 具体请求参数校验
        HandlerStream<Object> verifyReq = req.verify();
        if (!verifyReq.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, verifyReq.getMsg(), null, "F000");
        }

        // This prefix appears only in the supplier-configuration messages; merchant, product and
        // balance messages carry none.
        String env = isTestEnv ? "测试-" : "生产-";

        // 获取对应的供应商用户名密码
        DatasvsSupplier datasvsSupplier = querySupplier(SupplierServeCd);
        if (datasvsSupplier == null || datasvsSupplier.getId() == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:找不到对应供应商", null, "F001");
        }
        // 参数解析
        String apiUrl = datasvsSupplier.getApiUrl(); // 请求url,测试与生产地址以逗号分隔
        String sysPara = datasvsSupplier.getSysPara(); // 用户名密码JSON
        String secretId = datasvsSupplier.getSecretId();
        String salt = datasvsSupplier.getSecretKey();

        if (StringUtils.isBlank(apiUrl)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:供应商apiUrl参数错误", null, "F001");
        }
        if (StringUtils.isBlank(sysPara)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:供应商sysPara参数错误", null, "F001");
        }
        if (StringUtils.isBlank(secretId)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:供应商secretId参数错误", null, "F001");
        }
        if (StringUtils.isBlank(salt)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:供应商secretKey参数错误", null, "F001");
        }

        // sysPara must be JSON with a non-blank username and password; a missing field ends here
        // with F001 before the merchant is read.
        UsernamePassword usernamePassword = JSON.parseObject(sysPara, UsernamePassword.class);
        if (usernamePassword == null || StringUtils.isBlank(usernamePassword.getUsername()) || StringUtils.isBlank(usernamePassword.getPassword()) ) {
            return HandlerStream.build(HandlerStream.ErrorCode, env+"高净值个险指数:供应商username参数错误", null, "F001");
        }

        // 参数加密及设置
        req.fillParams(usernamePassword.getUsername(), usernamePassword.getPassword(), secretId);

        WebMerchant datasvsMerchant = this.merchantMapper.selectByPrimaryKey(req.getMercId());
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
        // The IP check applies only when the merchant has an allow-list, so an empty list lets any
        // address through; with a list, a blank client address never matches and is rejected.
        if (StringUtils.isBlank(ipList) == false) {
            String clientIpAddr=HttpUtils.getClientIpAddr(request);
            log.info("HighnetWorthV1Service 请求IP:" + clientIpAddr);
            //比对原ip
            if (StringUtils.isBlank(ipList) == false && ipListContains(ipList, clientIpAddr) == false) {
                return HandlerStream.build(HandlerStream.ErrorCode,"商户IP信息异常by ip addr error", null, "F002");
            }
        }


        // 产品检查
        WebMerchantProduct prodPrice = queryProdByMidProId(req.getMercId(), req.getProdCode());
        // Only a product row whose useState is exactly "1" is usable; a null row or any other
        // value returns F003.
        if (prodPrice == null || !"1".equals(prodPrice.getUseState())) {
            return HandlerStream.build(HandlerStream.ErrorCode, "未拥有该产品或产品已失效", null, "F003");
        }

        DatasvsMerchbal queryBalProd = null;
        Integer orderLogIdTest;
        // Test path: earlier test calls for this merchant and product are counted against testCnt,
        // e.g. testCnt 5 with 5 logged calls returns F004; otherwise a log row is inserted now and
        // its id is kept for the update after the call.
        if (isTestEnv) {
            Integer testCountYet = 0;
            Integer testCnt = prodPrice.getTestCnt();
            testCountYet = this.datasvsOrderLogtMapper.getTestTimesByMercIdAndProdCd(req.getMercId(),req.getProdCode());
            if (testCountYet >= testCnt) {
                return HandlerStream.build(HandlerStream.ErrorCode, "测试次数已用完", null, "F004");
            }
            // 记录日志
            orderLogIdTest = this.insertLogPreTest(req, req.getProdCode(), prodPrice.getDealFee());

        } else {
            // Production inserts no log row first, so orderLogIdTest is not used on this path;
            // only this branch sets queryBalProd, which later gates the deduction.
            orderLogIdTest = 0;
            DatasvsMerchbal queryBal = this.merchBalServices.queryMercBal(req.getMercId());
            if (queryBal == null) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额信息异常", null, "F005");
            }
            queryBalProd = queryBal;
            // Both amounts are added as they are, e.g. balance 10.80 and overdraft 0.50 give 11.30.
            BigDecimal availableAmt = queryBal.getBalAmt().add(queryBal.getOverdraftAmt());
            // The fee is cut to its integer part before the comparison, e.g. a dealFee of 2.80 is
            // compared as 2, so 2.30 available passes.
            if (availableAmt.compareTo(new BigDecimal(prodPrice.getDealFee().intValue())) < 0) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额不足", null, "F006");
            }
        }

        // 发起请求
        String jsonString = JSON.toJSONString(req);

        String[] urls = apiUrl.split(",");

        // apiUrl must hold the test address first and the production address second; with a single
        // address the production path reads urls[1] and throws ArrayIndexOutOfBoundsException.
        String url = isTestEnv ? urls[0] : urls[1];

        HandlerStream<String> postRet = ThirdHttpClient.post(jsonString, url);
        // On transport failure the log is closed as unsuccessful with no response, nothing is
        // deducted, and F010 is returned.
        if (postRet.isSuccess() == false) {
            log.debug("高净值个险指数调用失败, 接口未请求到服务器"+jsonString);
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
        HighnetWorthV1Resp resp = JSON.parseObject(jsonResp, HighnetWorthV1Resp.class);

        if (resp.is200()) { // 接口调用成功

            // Only status 000 counts as a successful query; it decides both the deduction and the
            // success flag written to the log.
            String queryStatus = resp.getData().getQueryStatus();

            // 接口返回成功
            if ("000".equals(queryStatus) && queryBalProd != null) {
                // 扣款
                BigDecimal subtract = queryBalProd.getBalAmt().subtract(new BigDecimal(prodPrice.getDealFee().intValue()));
                // The new balance is balAmt minus the integer fee, e.g. 11.50 - 3 = 8.50; the
                // overdraft amount is not changed, so the balance falls below zero when the check
                // above relied on the overdraft.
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

            // When the supplier answers without 200, the parsed response is still returned, with
            // SuccessCode but code F009, and the log is closed as unsuccessful.
            return HandlerStream.build(HandlerStream.SuccessCode, "接口调用异常", resp, "F009");
        }
    }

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
