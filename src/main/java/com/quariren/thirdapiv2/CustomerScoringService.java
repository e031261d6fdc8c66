/*
 * Runs one paid call to the customer-tiering score supplier for a merchant. In test mode the call
 * counts against a per-product test quota; in production it is checked against, and charged to,
 * the merchant balance. api validates the request, loads supplier settings by serve code, fills
 * and encodes the request with supplier and merchant keys, checks the caller IP and the product
 * entitlement, then posts JSON to one of two supplier URLs. The supplier reply decides whether the
 * balance is debited and how the order log is finished. Every exit returns a HandlerStream tagged
 * with an F-code or S000.
 */
package com.quariren.thirdapiv2;

import com.alibaba.fastjson.JSON;
import com.quariren.common.utils.HttpUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.model.CustomerScoringReq;
import com.quariren.thirdapiv2.model.CustomerScoringResp;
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
public class CustomerScoringService extends BaseThirdApiService<CustomerScoringReq, CustomerScoringResp> {

	private static final Logger log = LoggerFactory.getLogger(CustomerScoringService.class);
	
	//对应供应商ID
	public static final Integer SupplierCode = 88888; 
	/**
	 * Serve code used to find the supplier row that provides the URLs, sysPara credentials and
	 * keys.
	 */
	public static final String SupplierServeCd = "S049"; 

	/**
	 * Runs in one Spring transaction, so the balance update and order-log writes after the
	 * supplier call commit together. Checks run in a fixed order and the first failure returns:
	 * request (F000), supplier config (F001), merchant and IP (F002), product (F003), then test
	 * quota or balance (F004 to F006).
	 */
	@Transactional
	public HandlerStream<CustomerScoringResp> api(boolean isTestEnv, CustomerScoringReq req, HttpServletRequest request) {
		HandlerStream<Object> verifyReq = req.verify();
		if (!verifyReq.isSuccess()) {
			return HandlerStream.build(HandlerStream.ErrorCode, verifyReq.getMsg(), null, "F000");
		}
		// The prefix only marks the supplier-config failure messages below with the mode that hit
		// them.
		String env = isTestEnv ? "测试-" : "生产-";
		// The supplier row is found by the serve code, not by SupplierCode.
		DatasvsSupplier datasvsSupplier = querySupplier(SupplierServeCd);
		if (datasvsSupplier == null || datasvsSupplier.getId() == null) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env + "客户分层评分:找不到对应供应商", null, "F001");
		}
		String apiUrl = datasvsSupplier.getApiUrl();
		String sysPara = datasvsSupplier.getSysPara();
		String secretId = datasvsSupplier.getSecretId();
		String secretKey = datasvsSupplier.getSecretKey();
		if (StringUtils.isBlank(apiUrl)) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env +"客户分层评分:供应商apiUrl参数错误", null, "F001");
		}
		if (StringUtils.isBlank(sysPara)) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env +"客户分层评分:供应商sysPara参数错误", null, "F001");
		}
		if (StringUtils.isBlank(secretId)) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env +"客户分层评分:供应商secretId参数错误", null, "F001");
		}
		if (StringUtils.isBlank(secretKey)) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env +"客户分层评分:供应商secretKey参数错误", null, "F001");
		}
		// sysPara is JSON with username and password; a null parse or either field blank stops
		// with F001.
		UsernamePassword usernamePassword = JSON.parseObject(sysPara,UsernamePassword.class);
		if (usernamePassword == null || StringUtils.isBlank(usernamePassword.getUsername()) || StringUtils.isBlank(usernamePassword.getPassword())) {
			return HandlerStream.build(HandlerStream.ErrorCode,
					env +"客户分层评分:供应商username参数错误", null, "F001");
		}
		
		// 填充参数
		req.fillParams(usernamePassword.getUsername(), usernamePassword.getPassword(), secretId);
		// 查询商户信息
		WebMerchant datasvsMerchant = merchantMapper.selectByPrimaryKey(req.getMercId());
		if (null == datasvsMerchant) {
			return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常", null, "F002");
		}
		String aesKey = datasvsMerchant.getSecretKey();
		if (StringUtils.isBlank(aesKey)) {
			return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey null", null, "F002");
		}
		// Must run after fillParams, since it works on the request once the supplier credentials
		// are filled in; it takes both the merchant key and the supplier secretKey.
		HandlerStream<Object> encodeRet = req.encodeParams(aesKey, secretKey);
		if (!encodeRet.isSuccess()) {
			return HandlerStream.build(HandlerStream.ErrorCode, "商户信息异常by secretKey error", null, "F002");
		}
		String ipList = datasvsMerchant.getIpList();
		// A blank IP list means no IP restriction; otherwise the client address must appear in the
		// list.
		if (!StringUtils.isBlank(ipList)) {
			String clientIpAddr = HttpUtils.getClientIpAddr(request);
			log.info("CustomerScoringService 请求IP:" + clientIpAddr);
			if (StringUtils.isBlank(ipList) || !ipListContains(ipList, clientIpAddr)) {
				return HandlerStream.build(HandlerStream.ErrorCode, "商户IP信息异常by ip addr error", null, "F002");
			}
		}
		WebMerchantProduct prodPrice = this.queryProdByMidProId(req.getMercId(), req.getProdCode());
		// Only a product row with useState "1" is usable; a missing row or any other state gives
		// F003.
		if (prodPrice == null || !"1".equals(prodPrice.getUseState())) {
			return HandlerStream.build(HandlerStream.ErrorCode, "未拥有该产品或产品已失效", null, "F003");
		}
		DatasvsMerchbal queryBalProd = null;
		// Stays 0 in production, where no test log is written; in test mode it becomes the id of
		// the pre-inserted log, so the later update hits that row.
		Integer orderLogIdTest = 0;
		if (isTestEnv) {
			Integer testCnt = prodPrice.getTestCnt();
			Integer testCountYet = datasvsOrderLogtMapper.getTestTimesByMercIdAndProdCd(req.getMercId(),
					req.getProdCode());
			// The quota is spent once logged tests reach testCnt, e.g. testCnt 5 with 5 tests so
			// far returns F004.
			if (testCountYet >= testCnt) {
				return HandlerStream.build(HandlerStream.ErrorCode, "测试次数已用完", null, "F004");
			}
			// orderLogIdTest 获取最新的测试单号
			orderLogIdTest = insertLogPreTest(req, req.getProdCode(), prodPrice.getDealFee());
		} else {
			// 校验商户余额是否足够
			DatasvsMerchbal queryBal = merchBalServices.queryMercBal(req.getMercId());
			if (queryBal == null) {
				return HandlerStream.build(HandlerStream.ErrorCode, "商户余额信息异常", null, "F005");
			}
			queryBalProd = queryBal;
			// Overdraft counts as spending power: balAmt 100 plus overdraftAmt 50 gives 150, so a
			// fee of 120 passes and 160 returns F006. The fee is compared by its intValue.
			BigDecimal availableAmt = queryBal.getBalAmt().add(queryBal.getOverdraftAmt());
			if (availableAmt.compareTo(new BigDecimal(prodPrice.getDealFee().intValue())) < 0) {
				return HandlerStream.build(HandlerStream.ErrorCode, "商户余额不足", null, "F006");
			}
		}
		// Serialised only after fillParams and encodeParams have run on req, so the body carries
		// their changes.
		String jsonString = JSON.toJSONString(req);

		// 调用接口, 测试和生产环境互相切换,这里的apiUrl是两个接口,用,分割
		String[] urls = apiUrl.split(",");
		// Entry 0 is the test endpoint and entry 1 production, so production calls need at least
		// two comma-separated entries.
		String url = urls[isTestEnv ? 0 : 1];
		HandlerStream<String> postRet = ThirdHttpClient.post(jsonString, url);
		if (postRet.isSuccess()) {
			String jsonResp = postRet.getData();
			CustomerScoringResp resp = JSON.parseObject(jsonResp, CustomerScoringResp.class);
			if (resp.is200()) {
				//更新下游余额
				String queryStatus = resp.getQueryStatus();
				// Only a production call (queryBalProd set) with queryStatus "000" is charged. The
				// new balance is balAmt minus the fee, e.g. 100 - 120 = -20 when overdraft covered
				// the check.
				if ("000".equals(queryStatus) && queryBalProd != null) {
					BigDecimal subtract = queryBalProd.getBalAmt().subtract(new BigDecimal(prodPrice.getDealFee().intValue()));
					merchBalServices.updateAmt(queryBalProd, subtract);
				}
				if (isTestEnv) {
					// The log is marked successful only for "000", so a 200 reply with another
					// status is stored as unsuccessful.
					updateLogPreTest(orderLogIdTest, resp, "000".equals(queryStatus));
				} else {
					updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), resp, "000".equals(queryStatus));
				}
				return HandlerStream.build(HandlerStream.SuccessCode, "成功", resp, "S000");
			} else {
				//返回失败保存日志
				if (isTestEnv) {
					updateLogPreTest(orderLogIdTest, resp, false);
				} else {
					updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), resp, false);
				}
				// Built with SuccessCode, so callers tell this case apart by F009 and the attached
				// response.
				return HandlerStream.build(HandlerStream.SuccessCode, "接口调用异常", resp,
						"F009");
			}

		} else {
			// 调用失败
			log.debug("客户分层评分调用失败, 接口未请求到服务器" + jsonString);
			// With no reply to store, the log is closed with a null response and failure, and no
			// balance is debited.
			if (isTestEnv) {
				updateLogPreTest(orderLogIdTest, null, false);
			} else {
				updateLogPreProd(req, req.getProdCode(), prodPrice.getDealFee(), null, false);
			}
			return HandlerStream.build(HandlerStream.ErrorCode, "网络请求失败", null, "F010");
		}
	}

	private static boolean ipListContains(String ipList, String clientIpAddr) {
		if (StringUtils.isBlank(clientIpAddr)) {
			return false;
		}
		String ipAddr = clientIpAddr.trim();
		// A leading separator gives an empty first token, which cannot equal a non-blank trimmed
		// address.
		for (String ip : ipList.split("[^0-9A-Fa-f.:]+")) {
			if (ip.equals(ipAddr)) {
				return true;
			}
		}
		return false;
	}

}
