/*
 * Serves one consumption-ability query for a merchant through an external supplier, in test or
 * production mode. api validates the request, loads the supplier's URLs and credentials, and fills
 * and encodes the request. It then checks the merchant's key, IP allow-list and active product.
 * Test mode checks a per-product test quota and logs a row before the call, while production
 * checks that balance plus overdraft covers the deal fee. After posting JSON to the mode's URL, it
 * deducts the fee in production on query status "000", records the order log, and returns a
 * HandlerStream with a business code.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.common.utils.HttpUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.model.ConsumeablityReq;
import com.quariren.thirdapiv2.model.ConsumeablityResp;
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
public class ConsumeablityThirdApiService extends BaseThirdApiService<ConsumeablityReq, ConsumeablityResp> {

    private static final Logger log = LoggerFactory.getLogger(ConsumeablityThirdApiService.class);

    public static final Integer ConsumeablitySupplierCode = 88888;

    /**
     * Service code used as the servePrd key when looking up the supplier.
     */
    public static final String ConsumeablitySupplierServeCd = "S045";

    /**
     * Spring rolls the log writes and balance update back together when a runtime exception leaves
     * the method; the early error returns do not roll back.
     */
    @Transactional
    public HandlerStream<ConsumeablityResp> api(boolean isTestEnv, ConsumeablityReq req, HttpServletRequest request) {
        // A validation failure returns F000 with the validator's message before any database
        // access.
        HandlerStream<Object> verifyReq = req.verify();
        if (!verifyReq.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, verifyReq.getMsg(), null, "F000");
        }

        // env prefixes only the supplier-error messages; merchant, product and balance errors
        // carry no prefix.
        String env = isTestEnv ? "测试-" : "生产-";
        // 查询供应商数据
        DatasvsSupplier datasvsSupplier = querySupplier(ConsumeablitySupplierServeCd);
        // A missing supplier and each blank config field all give F001. The checks run in order,
        // so the first blank field is the one reported.
        if (datasvsSupplier == null || datasvsSupplier.getId() == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:找不到对应供应商", null, "F001");
        }

        String apiUrl = datasvsSupplier.getApiUrl();
        String sysPara = datasvsSupplier.getSysPara();
        String secretId = datasvsSupplier.getSecretId();
        String salt = datasvsSupplier.getSecretKey();

        if (StringUtils.isBlank(apiUrl)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:供应商apiUrl参数错误", null, "F001");
        }
        if (StringUtils.isBlank(sysPara)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:供应商sysPara参数错误", null, "F001");
        }
        if (StringUtils.isBlank(secretId)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:供应商secretId参数错误", null, "F001");
        }
        if (StringUtils.isBlank(salt)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:供应商secretKey参数错误", null, "F001");
        }
        // sysPara must be JSON with a non-blank username and password; a null parse result or a
        // blank field gives F001.
        UsernamePassword usernamePassword = JSON.parseObject(sysPara, UsernamePassword.class);
        if (usernamePassword == null || StringUtils.isBlank(usernamePassword.getUsername()) || StringUtils.isBlank(usernamePassword.getPassword())) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "保险消费能力:供应商username参数错误", null, "F001");
        }

        // 填充参数
        req.fillParams(usernamePassword.getUsername(), usernamePassword.getPassword(), secretId);

        // fillParams has already modified req, so req carries the credentials even when the
        // merchant checks below fail.
        WebMerchant datasvsMerchant = merchantMapper.selectByPrimaryKey(req.getMercId());
        if (datasvsMerchant == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常", null, "F002");
        }
        // The merchant's secretKey is passed to encodeParams together with the supplier's
        // secretKey; a blank key or a failed encoding gives F002.
        String aesKey = datasvsMerchant.getSecretKey();
        if (StringUtils.isBlank(aesKey)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey null", null, "F002");
        }

        // 加密参数
        HandlerStream<Object> encodeRet = req.encodeParams(aesKey, salt);
        if (!encodeRet.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey error", null, "F002");
        }

        // 白名单校验, 白名单没设置则直接访问
        String ipList = datasvsMerchant.getIpList();
        // A blank ipList turns the allow-list off; otherwise the client address from HttpUtils
        // must appear in it, or the call gets F002.
        if (!StringUtils.isBlank(ipList)) {
            // 获取请求IP
            String clientIpAddr = HttpUtils.getClientIpAddr(request);
            log.info("ConsumeablityThirdApiService 请求IP:" + clientIpAddr);
            if (!StringUtils.isBlank(ipList) && !ipListContains(ipList, clientIpAddr)) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户IP信息异常by ip addr error", null, "F002");
            }
        }

        // 查询商户数据 定价
        WebMerchantProduct prodPrice = queryProdByMidProId(req.getMercId(), req.getProdCode());
        // A null product means the merchant has no active row for this product code, which gives
        // F003.
        if (prodPrice == null || !"1".equals(prodPrice.getUseState())) {
            return HandlerStream.build(HandlerStream.ErrorCode, "未拥有该产品或产品已失效", null, "F003");
        }

        // orderLogIdTest is set only in test mode and queryBalProd only in production; a non-null
        // queryBalProd is what later allows the deduction.
        Integer orderLogIdTest = 0;
        DatasvsMerchbal queryBalProd = null;
        if (isTestEnv) {
            // 查询测试产品次数
            Integer testCnt = prodPrice.getTestCnt();
            // The quota refuses when the count reaches testCnt, so testCnt 5 with a count of 5 is
            // refused and a count of 4 passes. A null count or quota throws on unboxing.
            Integer testCountYet = datasvsOrderLogtMapper.getTestTimesByMercIdAndProdCd(req.getMercId(), req.getProdCode());
            if (testCountYet >= testCnt) {
                return HandlerStream.build(HandlerStream.ErrorCode, "测试次数已用完", null, "F004");
            }

            // 记录测试日志
            orderLogIdTest = insertLogPreTest(req, req.getProdCode(), prodPrice.getDealFee());
        } else {
            // 查询商户余额
            DatasvsMerchbal queryBal = merchBalServices.queryMercBal(req.getMercId());
            if (queryBal == null) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额信息异常", null, "F005");
            }
            queryBalProd = queryBal;

            // 计算总共可用余额
            BigDecimal availableAmt = queryBal.getBalAmt().add(queryBal.getOverdraftAmt());
            // Available funds are balance plus overdraft. For example, balance 30 and overdraft 50
            // give 80, which covers a fee of 80 but not 81.
            if (availableAmt.compareTo(new BigDecimal(prodPrice.getDealFee())) < 0) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额不足", null, "F006");
            }
        }

        String jsonString = JSON.toJSONString(req);
        // apiUrl is a comma-separated list: index 0 for test and index 1 for production. For
        // example, "a,b" sends production calls to b, while a single entry makes production
        // indexing throw.
        String[] urls = apiUrl.split(",");
        String url = urls[isTestEnv ? 0 : 1];
        // req is serialized after fillParams and encodeParams have run on it.
        HandlerStream<String> postRet = ThirdHttpClient.post(jsonString, url);

        if (postRet.isSuccess()) {
            String jsonResp = postRet.getData();
            ConsumeablityResp consumeablityResp = JSON.parseObject(jsonResp, ConsumeablityResp.class);
            // is200 separates an accepted reply from an error reply; within an accepted reply,
            // only query status "000" is chargeable.
            if (consumeablityResp.is200()) {
                String queryStatus = consumeablityResp.getData().getQueryStatus();
                if ("000".equals(queryStatus)) {
                    // Only production deducts: it passes balance minus dealFee to updateAmt. This
                    // can go below zero into the overdraft, e.g. balance 30 and fee 50 pass the
                    // check with overdraft 50 and give -20.
                    if (queryBalProd != null) {
                        // 用户扣费
                        BigDecimal subtract = queryBalProd.getBalAmt().subtract(new BigDecimal(prodPrice.getDealFee()));
                        merchBalServices.updateAmt(queryBalProd, subtract);
                    }
                }

                // Both modes log the charge flag as true only for "000", matching the deduction.
                // Any other status still returns S000 with the response.
                if(isTestEnv){
                    // 保存接口日志
                    updateLogPreTest(orderLogIdTest, consumeablityResp, "000".equals(queryStatus));
                } else {
                    updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), consumeablityResp, "000".equals(queryStatus));
                }
                return HandlerStream.build(HandlerStream.SuccessCode, "成功", consumeablityResp, "S000");
            }
            // A non-200 reply is logged uncharged and returned with SuccessCode but business code
            // F009, so callers must read the code string.
            if(isTestEnv){
                updateLogPreTest(orderLogIdTest, consumeablityResp, false);
            } else {
                updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), consumeablityResp, false);
            }
            return HandlerStream.build(HandlerStream.SuccessCode, "接口调用异常", consumeablityResp, "F009");
        } else {
            log.debug("保险能力指数调用失败, 接口未请求到服务器" + jsonString);
        }

        // Reached only when the post fails: the log gets no response and no charge, and the caller
        // gets ErrorCode with F010.
        if (isTestEnv) {
            updateLogPreTest(orderLogIdTest, null, false);
        } else {
            updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), null, false);
        }
        return HandlerStream.build(HandlerStream.ErrorCode, "网络请求失败", null, "F010");
    }

    private static boolean ipListContains(String ipList, String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        String target = ip.trim();
        for (String entry : ipList.split("[^0-9A-Fa-f.:]+")) {
            // A leading separator makes split yield an empty first entry, which this check skips.
            if (!entry.isEmpty() && entry.equalsIgnoreCase(target)) {
                return true;
            }
        }
        return false;
    }
}
