/*
 * Serves the billing and storefront HTTP endpoints under one base path. Each handler binds request
 * parameters into entity or request objects and forwards them, usually with the raw
 * HttpServletRequest, to WebShowServices, COSFileService or MerchBalServices. Apart from the two
 * bill-refresh endpoints, which return plain text, and the download endpoint, which returns
 * nothing, every handler wraps its result in an ApiReturn whose code is set to 200 through
 * HttpStatus.OK. Write endpoints reply with fixed confirmation text whenever the service call
 * returns normally, so a failure reaches the client only as an exception. The controller keeps no
 * state of its own between calls; everything lives in the injected service beans.
 */
package com.quariren.web.controller;

import com.quariren.common.utils.page.PageBean;
import com.quariren.entity.DatasvsDistributePara;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebArticle;
import com.quariren.entity.WebBanner;
import com.quariren.entity.WebChargeAccountLog;
import com.quariren.entity.WebGuest;
import com.quariren.entity.WebMercMessage;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.entity.WebProCatge;
import com.quariren.entity.WebProduct;
import com.quariren.entity.webuser.ApiReturn;
import com.quariren.model.AckBillReq;
import com.quariren.model.BillIntro;
import com.quariren.model.BillQueryReq;
import com.quariren.model.MonthBillMergeList;
import com.quariren.model.MonthDetailDto;
import com.quariren.model.UpdateAdjustCountReq;
import com.quariren.service.WebShowServices;
import com.quariren.service.impl.COSFileService;
import com.quariren.service.impl.schedule.MerchBalServices;
import com.quariren.web.facade.bean.DataContent;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * As a RestController, each handler's return value is serialized into the response body rather
 * than treated as a view name. The class-level mapping prefixes every route below with
 * /nzzndata/web, so the full path is /nzzndata/web/show/... for every handler here.
 */
@Configuration
@RestController
@RequestMapping("/nzzndata/web")
public class WebShowController {
    private static final Logger logger = LoggerFactory.getLogger(WebShowController.class);

    /**
     * Backs almost every endpoint. Most calls also receive the raw HttpServletRequest, so anything
     * the service needs from the request beyond the bound parameters is read inside the service
     * rather than in this controller.
     */
    @Autowired
    WebShowServices webShowServices;

    /**
     * Used by exactly two handlers, uploadFile and deleteFile; each string it returns is passed
     * straight through as the ApiReturn message.
     */
    @Autowired
    COSFileService cosFileService;

    /**
     * Used only by refreshBal, which passes an optional id through to resetMercBal.
     */
    @Autowired
    MerchBalServices merchBalServices;



    // 下面是账单模块
    @GetMapping(value = "/show/billUpdate")
    public String billUpdate() {
        // The service reports the outcome as a boolean, which is turned into the literal body "ok"
        // or "err" instead of an ApiReturn, so callers of this route must parse plain text rather
        // than the JSON envelope.
        boolean suc = webShowServices.billUpdate();
        return suc ? "ok" : "err";
    }

    @GetMapping(value = "/show/billUpdateCur")
    public String billUpdateCur() {
        // Same plain-text contract as billUpdate: true gives "ok", false gives "err", and no
        // status code is wrapped around it.
        boolean suc = webShowServices.billUpdateCur();
        return suc ? "ok" : "err";
    }

    @GetMapping(value = "/show/billList")
    public ApiReturn<List<MonthBillMergeList>> billList(HttpServletRequest request, BillQueryReq req, HttpServletResponse response) {
        // BillQueryReq is not a simple type and carries no annotation, so Spring fills its fields
        // from query parameters of the same names. The code is 200 even when the list comes back
        // empty, and setCode returns the ApiReturn so that setMessage can be chained on the same
        // expression.
        final List<MonthBillMergeList> monthBills = webShowServices.billList(request, req);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(monthBills);
    }

    @GetMapping(value = "/show/updateAdjustCount")
    public ApiReturn<String> updateAdjustCount(HttpServletRequest request, UpdateAdjustCountReq req, HttpServletResponse response) {
        // Whatever string the service returns, whether a result or an error text, becomes the
        // message. The HTTP-level code stays 200 in every case that returns normally.
        final String s = webShowServices.updateAdjustCount(request, req);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(s);
    }

    @GetMapping(value = "/show/monthDetail")
    public ApiReturn<List<MonthDetailDto>> monthDetail(HttpServletRequest request, BillQueryReq req, HttpServletResponse response) {
        // Uses the same BillQueryReq binding as billList, but the service returns per-month detail
        // rows instead of merged monthly bills.
        final List<MonthDetailDto> s = webShowServices.monthDetail(request, req);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(s);
    }

    @GetMapping(value = "/show/sendBill")
    public ApiReturn<String> sendBill(HttpServletRequest request, BillQueryReq req, HttpServletResponse response) {
        // Unlike the other ApiReturn handlers in the bill section, this one also hands the
        // HttpServletResponse to the service, while the service's string result still becomes the
        // ApiReturn message.
        final String s = webShowServices.sendBill(request, req, response);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(s);
    }

    @GetMapping(value = "/show/billDownload")
    public void billDownload(HttpServletRequest request, BillQueryReq req, HttpServletResponse response) {
        // Because the method returns void and gives the response object to the service, any file
        // content or headers for the download must be written by the service itself; the
        // controller adds nothing to the body.
        webShowServices.billDownload(request, req, response);
    }

    @GetMapping(value = "/show/ackBill")
    public ApiReturn<String> ackBill(HttpServletRequest request, AckBillReq req, HttpServletResponse response) {
        // ackBill and ackTicket bind the same AckBillReq type and differ only in which service
        // method receives it.
        final String s = webShowServices.ackBill(request, req);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(s);
    }

    @GetMapping(value = "/show/ackTicket")
    public ApiReturn<String> ackTicket(HttpServletRequest request, AckBillReq req, HttpServletResponse response) {
        // The service's string result is returned as the message under code 200, exactly as in
        // ackBill.
        final String s = webShowServices.ackTicket(request, req);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(s);
    }

    @GetMapping(value = "/show/billIntro")
    public ApiReturn<BillIntro> billIntro(BillQueryReq req) {
        // No servlet request is passed on, so the summary the service builds depends only on the
        // bound query parameters.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.billQueryIntro(req));
    }
    // 上面是账单模块End

    // 下面是商城模块
    @GetMapping(value = "/show/getbanner")
    public ApiReturn<List> getBanner(){
        // Takes no arguments and passes no request, unlike getBannerManage below, so the result
        // cannot depend on anything the caller sends.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getBanner());
    }

    @PostMapping(value = "/show/getbannermanage")
    public ApiReturn<List> getBannerManage(HttpServletRequest request){
        // The POST variant hands over the servlet request and calls getAllBanner rather than
        // getBanner.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllBanner(request));
    }

    @PostMapping(value = "/show/insertbanner")
    public ApiReturn<String> insertBanner(WebBanner webBanner, HttpServletRequest request){
        // WebBanner is filled from form or query parameters by name. The fixed success text is
        // returned only when insertBanner completes without throwing.
        webShowServices.insertBanner(webBanner,request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增banner成功");
    }

    @PostMapping(value = "/show/updatebanner")
    public ApiReturn<String> updateBanner(WebBanner webBanner, HttpServletRequest request){
        // Same binding as insertBanner; the confirmation text is fixed and does not reflect how
        // many rows, if any, the service changed.
        webShowServices.updateBanner(webBanner,request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改banner成功");
    }

    @PostMapping(value = "/show/getprocatgeindex")
    public ApiReturn<List> getProCatgeIndex(){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getProCateg());
    }

    @PostMapping(value = "/show/uploadimage")
    public ApiReturn<String> uploadFile(@RequestParam("file") MultipartFile file){
        // The multipart part must be named "file". Because @RequestParam is required by default, a
        // request without that part is rejected by Spring before the upload service is called.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(cosFileService.uploadImageFile(file));
    }

    @PostMapping(value = "/show/getallprocatge")
    public ApiReturn<List> getAllProCateg(){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllProCateg());
    }

    @PostMapping(value = "/show/getprocatgemanage")
    public ApiReturn<List> getProCategManage(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getProCategManage(request));
    }

    @PostMapping(value = "/show/deletefile")
    public ApiReturn<String> deleteFile(@RequestParam("fileName") String fileName){
        // fileName is a required request parameter, and the string the delete call returns is sent
        // back unchanged as the message.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(cosFileService.deleteFile(fileName));
    }

    @PostMapping(value = "/show/putprocatge")
    public ApiReturn<String> putProCatge(WebProCatge webProCatge, HttpServletRequest request){
        // The WebProCatge fields are bound from parameters of matching names before the service
        // receives them together with the request.
        webShowServices.putProCatge(webProCatge,request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("添加产品分类表成功");
    }

    @PostMapping(value = "/show/updateprocatge")
    public ApiReturn<String> updateProCatge(WebProCatge webProCatge, HttpServletRequest request){
        webShowServices.updateProCatge(webProCatge,request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改产品分类表成功");
    }

    @PostMapping(value = "/show/putguest")
    public ApiReturn<String> putGuest(WebGuest webGuest){
        // Takes no servlet request, so the guest record is saved from the bound fields alone.
        webShowServices.putGuest(webGuest);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("保存信息成功");
    }

    @PostMapping(value = "/show/getallguest")
    public ApiReturn<List> getAllGuest(HttpServletRequest request, String state){
        // state has no annotation, so Spring binds it by parameter name as an optional value; when
        // it is absent, null is passed to getAllGuest.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllGuest(request, state));
    }

    @PostMapping(value = "/show/updateguest")
    public ApiReturn<String> updateGuest(HttpServletRequest request, WebGuest webGuest){
        webShowServices.updateGuest(request, webGuest);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("更新游客信息成功");
    }

    @PostMapping(value = "/show/registerguestmessage")
    public ApiReturn<String> sendRegisterGuestMessage(WebGuest webGuest){
        // The confirmation text is fixed; it is returned whenever sendRegisterGuestMessage returns
        // normally, whatever that method did.
        webShowServices.sendRegisterGuestMessage(webGuest);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("短信已发送成功");
    }

    @PostMapping(value = "/show/putmerchgant")
    public ApiReturn<String> insertMerchant(WebMerchant webMerchant, HttpServletRequest request){
        // The route segment is spelled "putmerchgant", and clients must use that exact spelling to
        // reach this handler.
        webShowServices.insertMerchant(webMerchant, request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增商户成功");
    }

    @PostMapping(value = "/show/updatemerchant")
    public ApiReturn<String> updateMerchant(WebMerchant webMerchant, HttpServletRequest request){
        webShowServices.updateMerchant(webMerchant, request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改商户成功");
    }

    @PostMapping(value = "/show/updateindexmerchant")
    public ApiReturn<String> updateIndexMerchant(WebMerchant webMerchant, HttpServletRequest request){
        // Shares its confirmation text with updateMerchant but calls the separate
        // updateIndexMerchant service method.
        webShowServices.updateIndexMerchant(webMerchant, request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改商户成功");
    }

    @PostMapping(value = "/show/getallmerchant")
    public ApiReturn<List> getAllMerchant(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllMerchant(request));
    }

    @PostMapping(value = "/show/selectmerchbal")
    public ApiReturn<Long> selectMerchBal(HttpServletRequest request){
        // Returns the balance as a Long taken from the service, which works it out from the
        // request alone because no other parameters are bound.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectMerchBal(request));
    }

    @PostMapping(value = "/show/getchargeaccount")
    public ApiReturn<List> selectChargeAccount(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectChargeAccount(request));
    }

    @PostMapping(value = "/show/getallchargeaccount")
    public ApiReturn<PageBean> selectAllChargeAccount(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")Integer pageSize, @RequestParam(value="curpage", defaultValue="1")Integer curpage, @RequestParam(value="searchCriteria", required=false)String searchCriteria){
        // pageSize defaults to 5 and curpage to 1, and searchCriteria may be absent, in which case
        // null reaches the service. Because the two paging values are Integers, a non-numeric
        // value fails during Spring's parameter conversion before this method runs.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllChargeAccount(request, pageSize, curpage, searchCriteria));
    }

    @PostMapping(value = "/show/selectusermessage")
    public ApiReturn<List> selectUserMessage(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectUserMessage(request));
    }

    @PostMapping(value = "/show/selectallusermessage")
    public ApiReturn<List> selectAllUserMessage(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllUserMessage(request));
    }

    @PostMapping(value = "/show/putusermessage")
    public ApiReturn<String> putUserMessage(HttpServletRequest request, WebMercMessage webMercMessage){
        webShowServices.putUserMessage(request,webMercMessage);
        // The WebMercMessage is bound from request parameters; the fixed text is returned once
        // putUserMessage completes.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增用户信息成功");
    }

    @PostMapping(value = "/show/updateusermessage")
    public ApiReturn<String> updateUserMessage(HttpServletRequest request, WebMercMessage webMercMessage){
        webShowServices.updateUserMessage(request,webMercMessage);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("更新用户信息成功");
    }

    @PostMapping(value = "/show/sendmail")
    public ApiReturn<String> sendMail(HttpServletRequest request, Date month, String mail){
            // month and mail are bound by parameter name. How the Date is parsed depends on the
            // converters registered with Spring, not on anything in this method.
            webShowServices.sendMail(request, month, mail);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("邮件已发送");
    }

    @PostMapping(value = "/show/OCR")
    public ApiReturn<String> useOCR(HttpServletRequest request, String photo, String suffix){
        // The photo and suffix strings are wrapped in a DataContent before the call, so the
        // service receives them as one object alongside the request.
        DataContent dataContent = new DataContent(photo, suffix);
        String ocrResult = webShowServices.useOCR(request, dataContent);
        System.out.println("ocrResult 9999= "+ocrResult);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(ocrResult);
    }

    @PostMapping(value = "/show/putproduct")
    public ApiReturn<String> putProduct(HttpServletRequest request, WebProduct product){
        // WebProduct is bound from request parameters; putProduct and updateProduct share this
        // binding and differ only in the service method called.
        webShowServices.putProduct(request,product);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("产品添加成功");
    }

    @PostMapping(value = "/show/updateproduct")
    public ApiReturn<String> updateProduct(HttpServletRequest request, WebProduct product){
        webShowServices.updateProduct(request,product);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("产品修改成功");
    }

    @PostMapping(value = "/show/getallproduct")
    public ApiReturn<List> getAllProduct(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllProduct(request));
    }

    @PostMapping(value = "/show/getproductbydetal")
    public ApiReturn<List> getProductByDetal(String detal){
        // detal is bound by name and is null when the parameter is missing; it is passed unchanged
        // to the service.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getProductByDetal(detal));
    }

    @PostMapping(value = "/show/getproductbyptype")
    public ApiReturn<List> getProductByPType(String pType){
        // pType follows the same by-name, possibly-null binding as detal above.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getProductByPType(pType));
    }

    @PostMapping(value = "/show/putmerchantproduct")
    public ApiReturn<String> putMerchantProduct(HttpServletRequest request, WebMerchantProduct webMerchantProduct){
        webShowServices.putMerchantProduct(request,webMerchantProduct);
        // putMerchantProduct and putMerchantProductByAdmin return the same confirmation text, so a
        // client cannot tell the two routes apart from the reply.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("开通成功");
    }

    @PostMapping(value = "/show/putmerchantproductbyadmin")
    public ApiReturn<String> putMerchantProductByAdmin(HttpServletRequest request, WebMerchantProduct webMerchantProduct){
        webShowServices.putMerchantProductByAdmin(request,webMerchantProduct);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("开通成功");
    }

    @PostMapping(value = "/show/getmerchantproduct")
    public ApiReturn<List> getMerchantProduct(HttpServletRequest request){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getMerchantProduct(request));
    }

    @PostMapping(value = "/show/getmercproduct")
    public ApiReturn<List> getMercProduct(HttpServletRequest request, Integer mercId){
        // mercId is an Integer bound by name, so it is null when absent and fails conversion when
        // the value is non-numeric.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getMercProduct(request,mercId));
    }

    @PostMapping(value = "/show/getallmercproduct")
    public ApiReturn<PageBean> getAllMercProduct(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")Integer pageSize, @RequestParam(value="curpage", defaultValue="1")Integer curpage, @RequestParam(value="searchMercName", required=false)String searchMercName, @RequestParam(value="searchProdName", required=false)String searchProdName){
        // Both search filters are optional and reach the service as null when omitted. Paging
        // defaults are 5 rows and page 1.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllMercProduct(request,pageSize,curpage,searchMercName,searchProdName));
    }

    @PostMapping(value = "/show/updatemerchantproduct")
    public ApiReturn<String> updateMerchantProduct(HttpServletRequest request, WebMerchantProduct webMerchantProduct) throws IOException, MessagingException {
        // This handler declares IOException and MessagingException, so a failure inside
        // updateMerchantProduct propagates to Spring's exception handling instead of producing the
        // fixed message.
        webShowServices.updateMerchantProduct(webMerchantProduct, request);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改商户产品成功");
    }

    @PostMapping(value = "/show/getmeachantbill")
    public ApiReturn<Map> getMeachantBill(HttpServletRequest request){
        // The service returns a Map, which is serialized as a JSON object inside the ApiReturn
        // message.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getMeachantBill(request));
    }

    @PostMapping(value = "/show/queryproductpage")
    public ApiReturn<PageBean> queryProductPage(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")Integer pageSize, @RequestParam(value="curpage", defaultValue="1")Integer curpage, @RequestParam(value="searchCriteria", required=false)String searchCriteria){
        // Integer paging with defaults 5 and 1, and an optional search string, as in the other
        // Integer-typed paging endpoints.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.queryProductPage(request,pageSize,curpage,searchCriteria));
    }

    @PostMapping(value = "/show/queryproductcategorypage")
    public ApiReturn<PageBean> queryProductCategoryPage(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")Integer pageSize, @RequestParam(value="curpage", defaultValue="1")Integer curpage, @RequestParam(value="searchCriteria", required=false)String searchCriteria){
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.queryProductCategoryPage(request,pageSize,curpage,searchCriteria));
    }

    @PostMapping(value = "/show/insertchargeaccountlog")
    public ApiReturn<String> insertChargeAccountLog(HttpServletRequest request, WebChargeAccountLog charge){
        // The fixed text is returned after insertChargeAccountLog completes; this controller
        // performs no balance check of its own.
        webShowServices.insertChargeAccountLog(request,charge);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("充值成功");
    }

    @PostMapping(value = "/show/updatechargeaccountlog")
    public ApiReturn<String> updateChargeAccountLog(HttpServletRequest request, WebChargeAccountLog charge){
        webShowServices.updateChargeAccountLog(request,charge);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    @PostMapping(value = "/show/getallpayflow")
    public ApiReturn<Map> getAllPayFlow(HttpServletRequest request, Integer mercId){
        // Like getMeachantBill, the Map result is returned as a JSON object, and mercId may be
        // null when it is not sent.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.getAllPayFlow(request, mercId));
    }

    @PostMapping(value = "/show/sendsecretkeytomail")
    public ApiReturn<String> sendSecretKeyToMail(HttpServletRequest request, String email, String content){
        // email and content are bound by name and handed to the service together with the request.
        // The success text does not confirm actual delivery.
        webShowServices.sendSecretKeyToMail(request, email, content);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("邮件发送成功");
    }

    @PostMapping(value = "/show/refreshBal")
    public ApiReturn<String> refreshBal(@RequestParam(required = false) Long id) {
        // id is optional, so a request without it passes null to resetMercBal; the string that
        // method returns becomes the message.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(merchBalServices.resetMercBal(id));
    }

    @PostMapping(value = "/show/insertprodistpara")
    public ApiReturn<String> insertProDistPara(HttpServletRequest request, DatasvsDistributePara para){
        webShowServices.insertProDistPara(request,para);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }

    @PostMapping(value = "/show/insertmerchantback")
    public ApiReturn<String> insertMerchantBack(HttpServletRequest request, WebMerchant merchant){
        webShowServices.insertMerchantBack(request,merchant);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }

    @PostMapping(value = "/show/updateprodistpara")
    public ApiReturn<String> updateProDistPara(HttpServletRequest request, DatasvsDistributePara para){
        webShowServices.updateProDistPara(request,para);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    @PostMapping(value = "/show/selectallprodistpara")
    public ApiReturn<PageBean> selectAllProDistPara(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage){
        // Here the paging values are bound as Strings and parsed in the method. With the defaults
        // the service gets (5, 1); with pageSize=10 and curpage=3 it gets (10, 3). A value such as
        // "x" makes Integer.parseInt throw NumberFormatException inside the handler rather than
        // during binding.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllProDistPara(request,Integer.parseInt(pageSize),Integer.parseInt(curpage)));
    }

    @PostMapping(value = "/show/selectallsupplier")
    public ApiReturn<List> selectAllSupplier(HttpServletRequest request){
        // Passes only the request, so any filtering of the supplier list happens inside the
        // service.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllSupplier(request));
    }

    @PostMapping(value = "/show/insertsupplier")
    public ApiReturn<String> insertSupplier(HttpServletRequest request, DatasvsSupplier supplier){
        webShowServices.insertSupplier(request,supplier);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }

    @PostMapping(value = "/show/updatesupplier")
    public ApiReturn<String> updateSupplier(HttpServletRequest request, DatasvsSupplier supplier){
        webShowServices.updateSupplier(request,supplier);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    @PostMapping(value = "/show/updateprodistparavalue")
    public ApiReturn<String> updateProDistParaValue(HttpServletRequest request, String para){
        // para carries a JSON array as text; json-lib builds a JSONArray from it and converts each
        // element into a DatasvsDistributePara bean, so an array of two objects yields a list of
        // two beans that is updated in one service call.
        List<DatasvsDistributePara> list = (List<DatasvsDistributePara>) JSONArray.toCollection(JSONArray.fromObject(para),DatasvsDistributePara.class);
        webShowServices.updateProDistParaValue(request,list);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    @PostMapping(value = "/show/selectallmerchantpage")
    public ApiReturn<PageBean> selectAllMerchantPage(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage, @RequestParam("queryName")String queryName) {
        // queryName has no required=false, so a request that omits it is rejected by Spring. The
        // paging Strings are parsed here as in selectAllProDistPara.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllMerchantPage(request,Integer.parseInt(pageSize),Integer.parseInt(curpage),queryName));
    }

    @PostMapping(value = "/show/selectallarticle")
    public ApiReturn<PageBean> selectAllArticlePage(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage, @RequestParam("queryName")String queryName, @RequestParam("queryType")String queryType, @RequestParam("state")String state) {
        // queryName, queryType and state are all required parameters; only pageSize and curpage
        // have defaults.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectAllArticlePage(request,Integer.parseInt(pageSize),Integer.parseInt(curpage),queryName,queryType,state));
    }

    @PostMapping(value = "/show/insertarticle")
    public ApiReturn<String> insertArticle(HttpServletRequest request, WebArticle article){
        // WebArticle is bound from request parameters; insertArticle and updateArticle share this
        // binding and their confirmation texts follow the supplier endpoints.
        webShowServices.insertArticle(request,article);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }

    @PostMapping(value = "/show/updatearticle")
    public ApiReturn<String> updateArticle(HttpServletRequest request, WebArticle article){
        webShowServices.updateArticle(request,article);
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    @PostMapping(value = "/show/querymerchantbal")
    public ApiReturn<PageBean> queryMerchantBal(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage, @RequestParam("dateInfo")String dateInfo) {
        // dateInfo is required and is passed to the service as raw text; this method does no date
        // parsing.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.queryMerchantBal(request,Integer.parseInt(pageSize),Integer.parseInt(curpage),dateInfo));
    }

    @GetMapping(value = "/show/querycooperatechance")
    public ApiReturn<PageBean> queryCooperateChance(HttpServletRequest request, @RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage) {
        // Mapped to GET, unlike the surrounding POST paging endpoints, so pageSize and curpage
        // arrive as query-string values.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.queryCooperateChance(request,Integer.parseInt(pageSize),Integer.parseInt(curpage)));
    }

    @PostMapping(value = "/show/selectindexarticle")
    public ApiReturn<PageBean> selectIndexArticle(@RequestParam(value="pageSize", defaultValue="5")String pageSize, @RequestParam(value="curpage", defaultValue="1")String curpage, @RequestParam("type")String type, @RequestParam("setTop")String setTop) {
        // No servlet request is passed on. type and setTop are required, and both are sent to the
        // service as strings.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectIndexArticle(Integer.parseInt(pageSize),Integer.parseInt(curpage),type,setTop));
    }

    @PostMapping(value = "/show/selectarticleone")
    public ApiReturn<WebArticle> selectIndexArticleOne(@RequestParam("id")String id) {
        // The id is forwarded as a String without parsing, so any conversion to a numeric key
        // happens inside the service.
        return new ApiReturn<>().setCode(HttpStatus.OK.value()).setMessage(webShowServices.selectIndexArticleOne(id));
    }
}
