/*
 * Exposes the same six POST routes as the production controller, but under /api/test, and calls
 * each service's api method with true as the first argument. Each handler takes the JSON body and
 * the servlet request, calls the service, and logs the request and the HandlerStream as JSON with
 * a test:: prefix. It then returns the result wrapped in ThirdApiCommonResp. The
 * financialBankBySearch handler also logs the request object before the call.
 */
package com.quariren.web.controller;

import com.alibaba.fastjson.JSON;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.ConsumeablityThirdApiService;
import com.quariren.thirdapiv2.CustomerScoringService;
import com.quariren.thirdapiv2.EmploymentService;
import com.quariren.thirdapiv2.FinancialBankBySearchService;
import com.quariren.thirdapiv2.HighnetWorthV1Service;
import com.quariren.thirdapiv2.Indexv2ThirdApiService;
import com.quariren.thirdapiv2.model.ConsumeablityReq;
import com.quariren.thirdapiv2.model.ConsumeablityResp;
import com.quariren.thirdapiv2.model.CustomerScoringReq;
import com.quariren.thirdapiv2.model.CustomerScoringResp;
import com.quariren.thirdapiv2.model.EmploymentReq;
import com.quariren.thirdapiv2.model.EmploymentResp;
import com.quariren.thirdapiv2.model.FinancialBankBySearchResp;
import com.quariren.thirdapiv2.model.FinancialBankBySearchVoReq;
import com.quariren.thirdapiv2.model.HighnetWorthV1Req;
import com.quariren.thirdapiv2.model.HighnetWorthV1Resp;
import com.quariren.thirdapiv2.model.IndexV2Req;
import com.quariren.thirdapiv2.model.IndexV2Resp;
import com.quariren.thirdapiv2.model.ThirdApiCommonResp;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 第三方对接测试
 */
@RestController
@RequestMapping("/api/test")
public class ThirdApiTestController {
    private final static Logger logger = LoggerFactory.getLogger(ThirdApiTestController.class);

    /**
     * These are the same service types the production controller injects, so both controllers
     * share the singleton beans and differ only in the flag they pass.
     */
    @Autowired
    private ConsumeablityThirdApiService consumeablityThirdApiService;

    @Autowired
    private Indexv2ThirdApiService indexv2ThirdApiService;

    @Autowired
    private HighnetWorthV1Service highnetWorthV1Service;

    @Autowired
    private EmploymentService employmentService;

    @Autowired
    private CustomerScoringService customerScoringService;

    @Autowired
    private FinancialBankBySearchService financialBankBySearchService;


    /**
     * 消费能力
     */
    @PostMapping("/consumeablity")
    public ThirdApiCommonResp<ConsumeablityResp> consumeablity(HttpServletRequest request, @RequestBody ConsumeablityReq req) {
        // true marks this as the test variant of the call; the servlet request is forwarded with
        // the body.
        HandlerStream<ConsumeablityResp> consumeablityRespHandlerStream = consumeablityThirdApiService.api(true, req, request);
        // Logged only after api returns, so an exception from the service leaves no log line for
        // the request.
        logger.info("test::consumeablity完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(consumeablityRespHandlerStream) + "\n");
        // The whole HandlerStream goes into the wrapper, not just its result type.
        return new ThirdApiCommonResp<>(consumeablityRespHandlerStream);
    }

    /**
     * 评分卡
     */
    @PostMapping("/indexv2")
    public ThirdApiCommonResp<IndexV2Resp> indexv2(HttpServletRequest request, @RequestBody IndexV2Req req) {
        // Same sequence as consumeablity, for the IndexV2 request and response types.
        HandlerStream<IndexV2Resp> handlerStream = indexv2ThirdApiService.api(true, req, request);
        logger.info("test::indexv2完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(handlerStream) + "\n");
        return new ThirdApiCommonResp<>(handlerStream);
    }

    /**
     * 高净值客户判定
     */
    @PostMapping("/highWorthV1")
    public ThirdApiCommonResp<HighnetWorthV1Resp> highWorthV1(HttpServletRequest request, @RequestBody HighnetWorthV1Req req) {
        // The high net worth check takes its typed body and the servlet request exactly like the
        // other routes.
        HandlerStream<HighnetWorthV1Resp> handlerStream = highnetWorthV1Service.api(true, req, request);
        logger.info("test::highWorthV1完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(handlerStream) + "\n");
        return new ThirdApiCommonResp<>(handlerStream);
    }


    /**
     * 在职认证
     */
    @PostMapping("/employment")
    public ThirdApiCommonResp<EmploymentResp> employment(HttpServletRequest request, @RequestBody EmploymentReq req) {
        // Employment verification uses the test flag; the body goes through as bound from JSON.
        HandlerStream<EmploymentResp> handlerStream = employmentService.api(true, req, request);
        logger.info("test::employment完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(handlerStream) + "\n");
        return new ThirdApiCommonResp<>(handlerStream);
    }

    /**
     * 客户评分
     */
    @PostMapping("/customerScoring")
    public ThirdApiCommonResp<CustomerScoringResp> customerScoring(HttpServletRequest request, @RequestBody CustomerScoringReq req) {
        // The customer scoring call follows the shared call, log and wrap pattern.
        HandlerStream<CustomerScoringResp> handlerStream = customerScoringService.api(true, req, request);
        logger.info("test::customerScoring完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(handlerStream) + "\n");
        return new ThirdApiCommonResp<>(handlerStream);
    }


    /**
     * 金融类银行卡搜索
     */
    @PostMapping("/financialBankBySearch")
    public ThirdApiCommonResp<FinancialBankBySearchResp> financialBankBySearch(HttpServletRequest request, @RequestBody FinancialBankBySearchVoReq req) {
        // Runs before the service call, so the input is recorded even if api throws; the {}
        // placeholder uses the object's toString, unlike the fastjson output in the later log
        // line.
        logger.info("涉车参数：{}", req);
        HandlerStream<FinancialBankBySearchResp> handlerStream = financialBankBySearchService.api(true, req, request);
        // This second log line repeats the request, now as fastjson output, next to the result.
        logger.info("test::financialBankBySearch完成请求:\nreq:" + JSON.toJSONString(req) + "\nresp:" + JSON.toJSONString(handlerStream) + "\n");
        return new ThirdApiCommonResp<>(handlerStream);
    }
}
