/*
 * Runs one merchant query against an external supplier and bills or logs it. The flow first
 * validates the request, then loads the supplier configuration found by a fixed service code, then
 * checks the merchant's key, IP list and active product. It then either consumes a test quota
 * (test mode) or checks balance plus overdraft (production) before posting the JSON request. A
 * charged successful reply deducts the fee in production, and every outcome after the quota or
 * balance check is written to an order log table. In test mode a log row is inserted before the
 * post and updated afterwards; in production a single row is inserted afterwards.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.common.utils.HttpUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsOrderLog;
import com.quariren.entity.DatasvsOrderLogt;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.DatasvsSupplierLog;
import com.quariren.entity.DatasvsSupplierLogt;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.mapper.DatasvsOrderLogMapper;
import com.quariren.mapper.DatasvsOrderLogtMapper;
import com.quariren.mapper.DatasvsSupplierLogMapper;
import com.quariren.mapper.DatasvsSupplierLogtMapper;
import com.quariren.mapper.DatasvsSupplierMapper;
import com.quariren.mapper.WebMerchantMapper;
import com.quariren.mapper.WebMerchantProductMapper;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.service.MercServices;
import com.quariren.service.impl.schedule.MerchBalServices;
import com.quariren.thirdapiv2.model.FinancialBankBySearchReq;
import com.quariren.thirdapiv2.model.FinancialBankBySearchResp;
import com.quariren.thirdapiv2.model.FinancialBankBySearchVoReq;
import com.quariren.thirdapiv2.model.UsernamePassword;
import com.quariren.thirdapiv2.util.ThirdHttpClient;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FinancialBankBySearchService {

    private static final Logger log = LoggerFactory.getLogger(FinancialBankBySearchService.class);

    @Autowired
    protected MercServices mercServices;

    @Autowired
    protected DatasvsSupplierMapper datasvsSupplierMapper;

    @Autowired
    protected MerchBalServices merchBalServices;
    
    @Autowired
    protected DatasvsOrderLogtMapper datasvsOrderLogtMapper;

    @Autowired
    protected DatasvsOrderLogMapper datasvsOrderLogMapper;

    @Autowired
    protected DatasvsSupplierLogtMapper datasvsSupplierLogtMapper;

    @Autowired
    protected DatasvsSupplierLogMapper datasvsSupplierLogMapper;

    @Autowired
    protected WebMerchantMapper merchantMapper;

    @Autowired
    protected WebMerchantProductMapper webMerchantProductMapper;

    /**
     * SupplierCode is written as the supplier id on supplier log rows; SupplierServeCd is both the
     * lookup key for the supplier row and the serve code stored on those rows.
     */
    public static final Integer SupplierCode = 88888;
    public static final String SupplierServeCd = "S050";

    /**
     * Runs as one Spring transaction, so a runtime exception after the balance update also rolls
     * back the log writes made in this call. Each check returns at its first failure, with a
     * status and a short code from F000 to F010, and S000 on a successful supplier reply.
     */
    @Transactional
    public HandlerStream<FinancialBankBySearchResp> api(boolean isTestEnv, FinancialBankBySearchVoReq req, HttpServletRequest request) {
        HandlerStream<Object> verifyReq = req.verify();
        if (!verifyReq.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, verifyReq.getMsg(), null, "F000");
        }
        // The prefix is added only to the supplier configuration errors, so those messages show
        // which environment's settings failed.
        String env = isTestEnv ? "测试-" : "生产-";
        // 根据服务代码查询供应商信息
        DatasvsSupplier datasvsSupplier = querySupplier();
        if (datasvsSupplier == null || datasvsSupplier.getId() == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:找不到对应供应商", null, "F001");
        }
        // apiUrl, secretId and secretKey each hold a comma-separated pair, with index 0 used in
        // test and index 1 in production; for example an apiUrl of "u1,u2" posts to u1 in test and
        // to u2 in production.
        String apiUrl = datasvsSupplier.getApiUrl();
        String sysPara = datasvsSupplier.getSysPara();
        String secretIds = datasvsSupplier.getSecretId();
        String sm4Keys = datasvsSupplier.getSecretKey();

        if (StringUtils.isBlank(apiUrl)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:供应商apiUrl参数错误", null, "F001");
        }
        if (StringUtils.isBlank(sysPara)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:供应商sysPara参数错误", null, "F001");
        }
        if (StringUtils.isBlank(secretIds)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:供应商secretId参数错误", null, "F001");
        }
        if (StringUtils.isBlank(sm4Keys)) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:供应商secretKey参数错误", null, "F001");
        }

        // sysPara holds JSON credentials; a parse result of null or a blank username or password
        // is rejected with the same F001 message.
        UsernamePassword usernamePassword = JSON.parseObject(sysPara, UsernamePassword.class);
        if (usernamePassword == null || StringUtils.isBlank(usernamePassword.getUsername())
                || StringUtils.isBlank(usernamePassword.getPassword())) {
            return HandlerStream.build(HandlerStream.ErrorCode, env + "涉车信息:供应商username参数错误", null, "F001");
        }

        // 商户信息
        WebMerchant datasvsMerchant = merchantMapper.selectByPrimaryKey(req.getMercId());
        if (datasvsMerchant == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常", null, "F002");
        }
        // The merchant's own secret key is passed to encodeParams together with the supplier key
        // for the current environment.
        String aesKey = datasvsMerchant.getSecretKey();
        if (StringUtils.isBlank(aesKey)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey null", null, "F002");
        }
        String[] secretIdArr = secretIds.split(",");
        String[] sm4KeyArr = sm4Keys.split(",");

        // 加密参数
        HandlerStream<Object> encodeRet = req.encodeParams(aesKey, isTestEnv ? sm4KeyArr[0] : sm4KeyArr[1]);
        if (!encodeRet.isSuccess()) {
            return HandlerStream.build(HandlerStream.ErrorCode, encodeRet.getMsg(), null, "F002");
        }
        FinancialBankBySearchReq supplierReq = new FinancialBankBySearchReq(isTestEnv
                , usernamePassword
                , isTestEnv ? secretIdArr[0] : secretIdArr[1], req.getFinancialProductsInfoReq());
        
        // The request is serialised once here, and this same string is posted and stored in the
        // order log rows.
        String jsonReq = JSON.toJSONString(supplierReq);
        log.info("涉车请求参数: {}", jsonReq);

        // 检查IP
        String ipList = datasvsMerchant.getIpList();
        // The IP check only runs when the merchant has a list; a blank list lets any caller
        // address through.
        if (!StringUtils.isBlank(ipList)) {
            String clientIpAddr = HttpUtils.getClientIpAddr(request);
            log.info("FinancialBankBySearchService 请求IP:" + clientIpAddr);
            if (!StringUtils.isBlank(ipList) && !isIpListed(ipList, clientIpAddr)) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户IP信息异常by ip addr error", null, "F002");
            }
        }

        // 检查产品是否有效
        WebMerchantProduct prodPrice = queryProdByMidProId(req.getMercId(), req.getProdCode());
        if (prodPrice == null || !"1".equals(prodPrice.getUseState())) {
            return HandlerStream.build(HandlerStream.ErrorCode, "未拥有该产品或产品已失效", null, "F003");
        }
        // 测试环境检查测试次数, 正式环境检查商户余额
        DatasvsMerchbal queryBalProd = null;
        Integer orderLogIdTest;
        // In test mode the number of test log rows already recorded is compared with the product's
        // quota. For example, a quota of 5 with 5 rows already logged is rejected. The log row is
        // inserted before the post so that its id can be updated with the reply.
        if (isTestEnv) {
            Integer testCnt = prodPrice.getTestCnt();
            Integer testCountYet = datasvsOrderLogtMapper.getTestTimesByMercIdAndProdCd(req.getMercId(), req.getProdCode());
            if (testCountYet >= testCnt) {
                return HandlerStream.build(HandlerStream.ErrorCode, "测试次数已用完", null, "F004");
            }
            orderLogIdTest = insertLogPreTest(req.getMercId(), supplierReq.getInsurerUuid(), jsonReq, req.getProdCode(), prodPrice.getDealFee());
        } else {
            // Production keeps no pre-inserted row, so this id is only a placeholder.
            orderLogIdTest = 0;
            DatasvsMerchbal queryBal = merchBalServices.queryMercBal(req.getMercId());
            if (queryBal == null) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额信息异常", null, "F005");
            }
            queryBalProd = queryBal;
            // 检查余额
            BigDecimal availableAmt = queryBal.getBalAmt().add(queryBal.getOverdraftAmt());
            if (availableAmt.compareTo(new BigDecimal(prodPrice.getDealFee())) < 0) {
                return HandlerStream.build(HandlerStream.ErrorCode, "商户余额不足", null, "F006");
            }
        }

        // 发送请求
        String[] urls = apiUrl.split(",");
        String url = urls[isTestEnv ? 0 : 1];

        // A failed post means no supplier reply was obtained, which is handled by the last branch.
        HandlerStream<String> postRet = ThirdHttpClient.post(jsonReq, url);
        if (postRet.isSuccess()) {
            String jsonResp = postRet.getData();
            FinancialBankBySearchResp resp = JSON.parseObject(jsonResp, FinancialBankBySearchResp.class);
            // A fee is due only when the reply is 200, the return code is "000000", product data
            // is present, and isZ is false for the requested product code.
            if (resp.is200()) {
                String retCode = resp.getRetCode();
                FinancialBankBySearchResp.FinancialProducts financialProductsInfoRes = resp.getFinancialProductsInfoRes();
                boolean isFee = financialProductsInfoRes != null && "000000".equals(retCode) && !financialProductsInfoRes.isZ(req.getProdCode());
                // 正式环境
                if (isFee && queryBalProd != null) {
                    BigDecimal subtract = queryBalProd.getBalAmt().subtract(new BigDecimal(prodPrice.getDealFee()));
                    merchBalServices.updateAmt(queryBalProd, subtract);
                }
                // Test mode updates the row inserted earlier, while production inserts its first
                // and only row now.
                if (isTestEnv) {
                    updateLogPreTest(orderLogIdTest, resp, isFee);
                } else {
                    updateLogPreProd(req.getMercId(), supplierReq.getInsurerUuid(), jsonReq, req.getProdCode(), prodPrice.getDealFee(), resp, isFee);
                }
                return HandlerStream.build(HandlerStream.SuccessCode, "成功", resp, "S000");
            } else {
                if (isTestEnv) {
                    updateLogPreTest(orderLogIdTest, resp, false);
                } else {
                    updateLogPreProd(req.getMercId(), supplierReq.getInsurerUuid(), jsonReq, req.getProdCode(), prodPrice.getDealFee(), resp, false);
                }
                return HandlerStream.build(HandlerStream.SuccessCode, "接口调用异常", resp, "F009");
            }
        } else {
            log.debug("涉车信息:调用失败, 接口未请求到服务器" + jsonReq);
            // 供应商调用失败, 记录日志
            if (isTestEnv) {
                updateLogPreTest(orderLogIdTest, null, false);
            } else {
                updateLogPreProd(req.getMercId(), supplierReq.getInsurerUuid(), jsonReq, req.getProdCode(), prodPrice.getDealFee(), null, false);
            }
            return HandlerStream.build(HandlerStream.ErrorCode, "网络请求失败", null, "F010");
        }
    }

    private boolean isIpListed(String ipList, String clientIpAddr) {
        if (StringUtils.isBlank(clientIpAddr)) {
            return false;
        }
        String ip = clientIpAddr.trim();
        for (String entry : ipList.split("[,;\\s]+")) {
            if (ip.equals(entry.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lookup matches the merchant id, the product code and use state "1", so inactive products
     * come back as null.
     */
    private WebMerchantProduct queryProdByMidProId(Integer mercId, String pcode) {
        WebMerchantProduct condition= new WebMerchantProduct();
        condition.setMercId(mercId);
        condition.setPcode(pcode);
        condition.setUseState("1");
        return webMerchantProductMapper.selectOne(condition);
    }

    /**
     * The supplier is chosen only by its service code.
     */
    private DatasvsSupplier querySupplier() {
        DatasvsSupplier q = new DatasvsSupplier();
        q.setServePrd(SupplierServeCd);
        return datasvsSupplierMapper.selectOne(q);
    }

    /**
     * Writes one row to the test supplier log, with state "1" when the call is charged and "0"
     * otherwise.
     */
    private void insertLogSupplierTest(boolean isFee, Integer fee, Integer orderId, String jsonReq, String jsonResp) {
        DatasvsSupplierLogt datasvsSupplierLogt = new DatasvsSupplierLogt();
        datasvsSupplierLogt.setSuppId(SupplierCode);
        datasvsSupplierLogt.setServeCd(SupplierServeCd);
        datasvsSupplierLogt.setRequestData(jsonReq);
        datasvsSupplierLogt.setRequestPara(jsonReq);
        datasvsSupplierLogt.setResponsData(jsonResp);
        datasvsSupplierLogt.setState(isFee ? "1" : "0");
        datasvsSupplierLogt.setFeeAmt(fee);
        datasvsSupplierLogt.setOrderid(orderId);
        datasvsSupplierLogt.setCreateAt(new Date());
        datasvsSupplierLogtMapper.insert(datasvsSupplierLogt);
    }

    /**
     * Does the same as the test variant, but writes to the production supplier log table.
     */
    private void insertLogSupplierProd(boolean isFee, Integer fee, Integer orderId, String jsonReq, String jsonResp) {
        DatasvsSupplierLog datasvsSupplierLog = new DatasvsSupplierLog();
        datasvsSupplierLog.setSuppId(SupplierCode);
        datasvsSupplierLog.setServeCd(SupplierServeCd);
        datasvsSupplierLog.setRequestData(jsonReq);
        datasvsSupplierLog.setRequestPara(jsonReq);
        datasvsSupplierLog.setResponsData(jsonResp);
        datasvsSupplierLog.setState(isFee ? "1" : "0");
        datasvsSupplierLog.setFeeAmt(fee);
        datasvsSupplierLog.setOrderid(orderId);
        datasvsSupplierLog.setCreateAt(new Date());
        datasvsSupplierLogMapper.insert(datasvsSupplierLog);
    }

    /**
     * Inserts a new production order log row, not an update. State "1" and isFee 1 are set only
     * when a reply exists and it was charged; otherwise isFee stays 0 and state is not set.
     * returnAt records when logging happened.
     */
    private void updateLogPreProd(Integer mId,
                                  String serId,
                                  String jsonReq,
                                  String code,
                                  int fee,
                                  FinancialBankBySearchResp resp,
                                  boolean isFee) {
        log.info("日志记录: \n req = {}; \n resp = {}", jsonReq, JSON.toJSONString(resp));
        DatasvsOrderLog datasvsOrderLog = new DatasvsOrderLog();
        datasvsOrderLog.setMercId(mId);
        datasvsOrderLog.setReqSeqId(serId);
        datasvsOrderLog.setProdCd(code);
        datasvsOrderLog.setRequestPara(jsonReq);
        datasvsOrderLog.setFee(fee);
        datasvsOrderLog.setIsFee(0);
        datasvsOrderLog.setCreateAt(new Date());
        datasvsOrderLog.setResponsData(resp == null? null: JSON.toJSONString(resp));
        if (resp != null && isFee) {// 供应商包含返回数据
            datasvsOrderLog.setIsFee(1);
            datasvsOrderLog.setState("1");
        } else {
            datasvsOrderLog.setIsFee(0);
        }
        datasvsOrderLog.setReturnAt(new Date());
        datasvsOrderLogMapper.insert(datasvsOrderLog);
    }

    /**
     * Inserts a test order log row with isFee 0 and no reply, then returns the id read back from
     * the entity. api later passes that id to updateLogPreTest.
     */
    public Integer insertLogPreTest(Integer mId,
                                 String serId,
                                 String jsonReq,
                                 String code,
                                 Integer fee) {
        DatasvsOrderLogt datasvsOrderLogt = new DatasvsOrderLogt();
        datasvsOrderLogt.setMercId(mId);
        datasvsOrderLogt.setReqSeqId(serId);
        datasvsOrderLogt.setProdCd(code);
        datasvsOrderLogt.setRequestPara(jsonReq);
        datasvsOrderLogt.setFee(fee);
        datasvsOrderLogt.setIsFee(0);
        datasvsOrderLogt.setCreateAt(new Date());
        datasvsOrderLogtMapper.insert(datasvsOrderLogt);
        return datasvsOrderLogt.getId();
    }

    /**
     * Loads the row by id; if none is found, it writes a debug line and returns without throwing.
     * Otherwise it sets the reply JSON (or null), the charge flags and returnAt, then writes the
     * whole row back by primary key.
     */
    public void updateLogPreTest(Integer id,
                                 FinancialBankBySearchResp resp,
                                 boolean isFee) {
        DatasvsOrderLogt datasvsOrderLogt = datasvsOrderLogtMapper.selectByPrimaryKey(id);
        if (datasvsOrderLogt == null) {
            log.debug("更新order日志失败, 未查询到日志记录:" + id);
            return;
        }
        datasvsOrderLogt.setResponsData(resp == null? null: JSON.toJSONString(resp));
        if (resp != null && isFee) {// 供应商包含返回数据
            datasvsOrderLogt.setIsFee(1);
            datasvsOrderLogt.setState("1");
        } else {
            datasvsOrderLogt.setIsFee(0);
        }
        datasvsOrderLogt.setReturnAt(new Date());
        datasvsOrderLogtMapper.updateByPrimaryKey(datasvsOrderLogt);
    }
}
