/*
 * Shared lookups and order and supplier log writers for third-party data-service calls, typed by
 * the request and response models. Subclasses load a merchant's active product and a supplier,
 * then record each call. In test runs insertLogPreTest creates an order-log row before the remote
 * call and returns its id, and updateLogPreTest completes that row afterwards, so the two must run
 * in that order. In production updateLogPreProd writes one complete row after the call.
 * insertLogSupplierTest and insertLogSupplierProd write supplier-side rows to separate test and
 * production tables.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.entity.DatasvsOrderLog;
import com.quariren.entity.DatasvsOrderLogt;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.DatasvsSupplierLog;
import com.quariren.entity.DatasvsSupplierLogt;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.mapper.DatasvsOrderLogMapper;
import com.quariren.mapper.DatasvsOrderLogtMapper;
import com.quariren.mapper.DatasvsSupplierLogMapper;
import com.quariren.mapper.DatasvsSupplierLogtMapper;
import com.quariren.mapper.DatasvsSupplierMapper;
import com.quariren.mapper.WebMerchantMapper;
import com.quariren.mapper.WebMerchantProductMapper;
import com.quariren.service.MercServices;
import com.quariren.service.impl.schedule.MerchBalServices;
import com.quariren.thirdapiv2.model.SerialReq;
import com.quariren.thirdapiv2.model.SerialResp;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseThirdApiService<Req extends SerialReq, Resp extends SerialResp> {

    private static final Logger log = LoggerFactory.getLogger(BaseThirdApiService.class);

    @Autowired
    protected WebMerchantMapper merchantMapper;

    @Autowired
    protected WebMerchantProductMapper merchantProductMapper;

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

    /**
     * The example entity filters on merchant id, product code and use state "1", so an inactive
     * product comes back as null, the same as a missing one.
     */
    protected WebMerchantProduct queryProdByMidProId(Integer mId, String code) {
        WebMerchantProduct webMerchantProduct = new WebMerchantProduct();
        webMerchantProduct.setMercId(mId);
        webMerchantProduct.setPcode(code);
        webMerchantProduct.setUseState("1");
        return merchantProductMapper.selectOne(webMerchantProduct);
    }

    /**
     * Matches suppliers on the servePrd column only; the caller passes a service code such as
     * S045.
     */
    protected DatasvsSupplier querySupplier(String code) {
        DatasvsSupplier q = new DatasvsSupplier();
        q.setServePrd(code);
        return datasvsSupplierMapper.selectOne(q);
    }

    /**
     * Writes one test supplier-log row; requestData and requestPara both hold jsonReq, state is
     * "1" when isFee is true and "0" otherwise, and the fee is stored either way.
     */
    protected void insertLogSupplierTest(boolean isFee, Integer fee, Integer orderId, String jsonReq, String jsonResp, Integer supplierCode, String supplierServeCd) {
        DatasvsSupplierLogt datasvsSupplierLogt = new DatasvsSupplierLogt();
        datasvsSupplierLogt.setSuppId(supplierCode);
        datasvsSupplierLogt.setServeCd(supplierServeCd);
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
     * Same fields and state rule as insertLogSupplierTest, written to the production supplier log
     * instead.
     */
    protected void insertLogSupplierProd(boolean isFee, Integer fee, Integer orderId, String jsonReq, String jsonResp, Integer supplierCode, String supplierServeCd) {
        DatasvsSupplierLog datasvsSupplierLog = new DatasvsSupplierLog();
        datasvsSupplierLog.setSuppId(supplierCode);
        datasvsSupplierLog.setServeCd(supplierServeCd);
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
     * Inserts a new production order-log row after the call, holding the serialized request,
     * response and both timestamps, since production has no pre-call row to update.
     */
    protected void updateLogPreProd(Req req, String code, int fee, Resp resp, boolean isFee) {
        log.info("日志记录: \n req = {}; \n resp = {}", JSON.toJSONString(req), JSON.toJSONString(resp));
        DatasvsOrderLog datasvsOrderLog = new DatasvsOrderLog();
        datasvsOrderLog.setMercId(req.getMercId());
        datasvsOrderLog.setReqSeqId(req.getSerialNum());
        datasvsOrderLog.setProdCd(code);
        datasvsOrderLog.setRequestPara(JSON.toJSONString(req));
        datasvsOrderLog.setFee(fee);
        datasvsOrderLog.setIsFee(0);
        datasvsOrderLog.setCreateAt(new Date());
        datasvsOrderLog.setResponsData(resp == null ? null : JSON.toJSONString(resp));
        // The row counts as charged (isFee 1, state "1") only when a response exists and the
        // caller reports a charge. For example, a response with isFee false gives isFee 0 and
        // leaves state unset.
        if (resp != null && isFee) {
            datasvsOrderLog.setIsFee(1);
            datasvsOrderLog.setState("1");
        } else {
            datasvsOrderLog.setIsFee(0);
        }
        datasvsOrderLog.setReturnAt(new Date());
        datasvsOrderLogMapper.insert(datasvsOrderLog);
    }

    /**
     * Creates the test row before the remote call, uncharged and without a response, and returns
     * the id read from the entity after insert so updateLogPreTest can find it.
     */
    protected Integer insertLogPreTest(Req req, String code, Integer fee) {
        DatasvsOrderLogt datasvsOrderLogt = new DatasvsOrderLogt();
        datasvsOrderLogt.setMercId(req.getMercId());
        datasvsOrderLogt.setReqSeqId(req.getSerialNum());
        datasvsOrderLogt.setProdCd(code);
        datasvsOrderLogt.setRequestPara(JSON.toJSONString(req));
        datasvsOrderLogt.setFee(fee);
        datasvsOrderLogt.setIsFee(0);
        datasvsOrderLogt.setCreateAt(new Date());
        datasvsOrderLogtMapper.insert(datasvsOrderLogt);
        return datasvsOrderLogt.getId();
    }

    /**
     * Reloads the row created by insertLogPreTest, applies the same response and charge rule as
     * updateLogPreProd, and writes every column back with updateByPrimaryKey.
     */
    protected void updateLogPreTest(Integer id, Resp resp, boolean isFee) {
        DatasvsOrderLogt datasvsOrderLogt = datasvsOrderLogtMapper.selectByPrimaryKey(id);
        // A missing row is only logged, with no exception, so the caller's flow continues
        // unaffected.
        if (datasvsOrderLogt == null) {
            log.info("更新order日志失败, 未查询到日志记录:" + id);
            return;
        }
        datasvsOrderLogt.setResponsData(resp == null ? null : JSON.toJSONString(resp));
        if (resp != null && isFee) {
            datasvsOrderLogt.setIsFee(1);
            datasvsOrderLogt.setState("1");
        } else {
            datasvsOrderLogt.setIsFee(0);
        }
        datasvsOrderLogt.setReturnAt(new Date());
        datasvsOrderLogtMapper.updateByPrimaryKey(datasvsOrderLogt);
    }
}
