package com.quariren.service;

import com.quariren.common.utils.page.PageBean;
import com.quariren.entity.DatasvsDistributePara;
import com.quariren.entity.DatasvsOrderLog;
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
import com.quariren.model.AckBillReq;
import com.quariren.model.BillIntro;
import com.quariren.model.BillQueryDto;
import com.quariren.model.BillQueryReq;
import com.quariren.model.MonthBillMergeList;
import com.quariren.model.MonthDetailDto;
import com.quariren.model.UpdateAdjustCountReq;
import com.quariren.web.facade.bean.DataContent;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web portal contract covering banners, categories, products, merchants, guests, messages, charge
 * logs, profit-sharing parameters, suppliers, articles and bills. Most methods take the current
 * HttpServletRequest alongside their data.
 */
public interface WebShowServices {

    /**
     * 获取所有banner图
     * @return
     */
    List<WebBanner> getBanner();

    /**
     * 获取所有商品大类
     * @return
     */
    List<WebProCatge> getProCateg();

    /**
     * 录入产品大类
     * @param webProCatge
     * @param request
     */
    void putProCatge(WebProCatge webProCatge, HttpServletRequest request);

    /**
     * 修改商铺大类信息
     * @param webProCatge
     * @param request
     */
    void updateProCatge(WebProCatge webProCatge, HttpServletRequest request);

    /**
     * 录入banner图
     * @param webBanner
     * @param request
     */
    void insertBanner(WebBanner webBanner, HttpServletRequest request);

    /**
     * 修改banner图
     * @param webBanner
     * @param request
     */
    void updateBanner(WebBanner webBanner, HttpServletRequest request);

    /**
     * 保存访客信息
     * @param webGuest
     */
    void putGuest(WebGuest webGuest);


    /**
     * Declares no checked exception, so a failed delivery can only surface as an unchecked
     * exception.
     */
    void sendSecretKeyToMail(HttpServletRequest request, String email, String secretKey);

    void insertChargeAccountLog(HttpServletRequest request, WebChargeAccountLog webChargeAccountLog);

    /**
     * The balance is a boxed Long, so it can be null and should not be unboxed without a check.
     */
    public Long selectMerchBal(HttpServletRequest httpServletRequest);

    public List<WebChargeAccountLog> selectChargeAccount(HttpServletRequest httpServletRequest);

    /**
     * Paged counterpart of selectChargeAccount. pageSize and curpage are boxed Integers, and
     * searchCriteria (a company name fragment) narrows the result.
     */
    public PageBean selectAllChargeAccount(HttpServletRequest request, Integer pageSize, Integer curpage, String searchCriteria);

    /**
     * Takes a whole WebChargeAccountLog, so the fields it changes depend on what the caller fills
     * in.
     */
    void updateChargeAccountLog(HttpServletRequest request, WebChargeAccountLog chargeAccountLog);

    public List<WebMercMessage> selectUserMessage(HttpServletRequest request);

    void insertMerchant(WebMerchant webMerchant, HttpServletRequest request);

    /**
     * Unlike getBanner this takes the request, and it backs the management pages.
     */
    public List<WebBanner> getAllBanner(HttpServletRequest request);

    public List<WebProCatge> getAllProCateg();

    /**
     * Management-side category list. getAllProCateg returns the same type without needing a
     * request.
     */
    public List<WebProCatge> getProCategManage(HttpServletRequest request);

    /**
     * The bill month and the mail address are supplied by the caller.
     */
    public void sendMail(HttpServletRequest request, Date month, String mail);


    /**
     * OCR接口
     * @param httpServletRequest
     * @param dataContent
     * @return
     */
    public String useOCR(HttpServletRequest httpServletRequest, DataContent dataContent);


    /**
     * 商品录入
     * @param request
     * @param webProduct
     */
    void putProduct(HttpServletRequest request, WebProduct webProduct);

    /**
     * 商品信息删除
     * @param request
     * @param webProduct
     */
    void deleteProduct(HttpServletRequest request, WebProduct webProduct);

    /**
     * 商品信息修改
     * @param request
     * @param webProduct
     */
    void updateProduct(HttpServletRequest request, WebProduct webProduct);

    /**
     * 查询所有商品信息信息
     * @param request
     * @return
     */
    List<WebProduct> getAllProduct(HttpServletRequest request);

    /**
     * 根据商品描述查找商品信息
     * @param productDetail
     * @return
     */
    List<WebProduct> getProductByDetal(String productDetail);

    /**
     * 根据商品类型查找商品信息
     * @param productType
     * @return
     */
    List<WebProduct> getProductByPType(String productType);

    /**
     * 查询所有产品商户的中间表信息
     * @param request
     * @return
     */
    List<WebMerchantProduct> getMerchantProduct(HttpServletRequest request);

    /**
     * 发送注册用户信息给商户
     * @param webGuest
     */
    void sendRegisterGuestMessage(WebGuest webGuest);

    /**
     * 获取所有用户信息
     * @param request
     * @return
     */
    List<WebGuest> getAllGuest(HttpServletRequest request, String status);

    /**
     * 修改访客信息
     * @param request
     * @param webGuest
     */
    void updateGuest(HttpServletRequest request, WebGuest webGuest);

    /**
     * 删除用户信息
     * @param request
     * @param webGuest
     */
    void daleteGuest(HttpServletRequest request, WebGuest webGuest);

    /**
     * 获取商户的产品信息
     * @param request
     * @param mercId
     * @return
     */
    List<Map> getMercProduct(HttpServletRequest request, Integer mercId);

    /**
     * 获取商户的资金流水
     * @param request
     * @param mercId
     * @return
     */
    Map getAllPayFlow(HttpServletRequest request, Integer mercId);

    /**
     * 添加商户产品关系表数据
     * @param request
     * @param merchantProduct
     */
    void putMerchantProduct(HttpServletRequest request, WebMerchantProduct merchantProduct);

    /**
     * 获取所有消息
     * @param request
     * @return
     */
    List<WebMercMessage> selectAllUserMessage(HttpServletRequest request);

    /**
     * 修改消息
     * @param request
     * @param mercMessage
     */
    void updateUserMessage(HttpServletRequest request, WebMercMessage mercMessage);

    /**
     * 删除消息
     * @param request
     * @param mercMessage
     */
    void daleteUserMessage(HttpServletRequest request, WebMercMessage mercMessage);

    /**
     * 查询所有商户信息
     * @param request
     * @return
     */
    List<WebMerchant> getAllMerchant(HttpServletRequest request);

    /**
     * 删除商户信息
     * @param webMerchant
     * @param request
     */
    void deleteMerchant(WebMerchant webMerchant, HttpServletRequest request);

    /**
     * 修改商户信息
     * @param webMerchant
     * @param request
     */
    void updateMerchant(WebMerchant webMerchant, HttpServletRequest request);

    /**
     * 修改首页商户信息
     * @param webMerchant
     * @param request
     */
    void updateIndexMerchant(WebMerchant webMerchant, HttpServletRequest request);

    /**
     * 新增消息
     * @param request
     * @param mercMessage
     */
    void putUserMessage(HttpServletRequest request, WebMercMessage mercMessage);

    /**
     * 商户个人钱包账单
     * @param request
     * @return
     */
    Map<String, Object> getMeachantBill(HttpServletRequest request);

    /**
     * 查询产品信息列表
     * @param request
     * @param pageSize
     * @param curpage
     * @param searchCriteria
     * @return
     */
    PageBean queryProductPage(HttpServletRequest request, Integer pageSize, Integer curpage, String searchCriteria);

    /**
     * 查询产品大类信息列表
     * @param request
     * @param pageSize
     * @param curpage
     * @param searchCriteria
     * @return
     */
    PageBean queryProductCategoryPage(HttpServletRequest request, Integer pageSize, Integer curpage, String searchCriteria);


    /**
     * 查询商铺信息
     * @param request
     * @param pageSize
     * @param curpage
     * @param searchMercName
     * @return
     */
    PageBean getAllMercProduct(HttpServletRequest request, Integer pageSize, Integer curpage, String searchMercName,String searchProdName );

    /**
     * 审核商铺与服务商信息
     * @param webMerchantProduct
     * @param request
     */
    void updateMerchantProduct(WebMerchantProduct webMerchantProduct, HttpServletRequest request) throws IOException, MessagingException;

    /**
     * 录入分润参数
     * @param request
     * @param datasvsDistributePara
     */
    void insertProDistPara(HttpServletRequest request, DatasvsDistributePara datasvsDistributePara);

    /**
     * 修改分润参数
     * @param request
     * @param datasvsDistributePara
     */
    void updateProDistPara(HttpServletRequest request, DatasvsDistributePara datasvsDistributePara);

    /**
     * 录入商户
     * @param request
     * @param webMerchant
     */
    void insertMerchantBack(HttpServletRequest request, WebMerchant webMerchant);

    /**
     * 获取所有的分润参数
     * @param request
     * @param pageSize
     * @param curpage
     * @return
     */
    PageBean selectAllProDistPara(HttpServletRequest request, Integer pageSize, Integer curpage);

    /**
     * 查询所有供应商
     * @param request
     * @return
     */
    List<DatasvsSupplier> selectAllSupplier(HttpServletRequest request);

    /**
     * 录入供应商
     * @param request
     * @param datasvsSupplier
     */
    void insertSupplier(HttpServletRequest request, DatasvsSupplier datasvsSupplier);

    /**
     * 录入文章活动信息
     * @param request
     * @param webArticle
     */
    void insertArticle(HttpServletRequest request, WebArticle webArticle);

    /**
     * 修改供应商
     * @param request
     * @param datasvsSupplier
     */
    void updateSupplier(HttpServletRequest request, DatasvsSupplier datasvsSupplier);

    /**
     * 修改文章活动信息
     * @param request
     * @param webArticle
     */
    void updateArticle(HttpServletRequest request, WebArticle webArticle);

    /**
     * 批量修改参数
     * @param request
     * @param datasvsDistributeParaList
     */
    void updateProDistParaValue(HttpServletRequest request, List<DatasvsDistributePara> datasvsDistributeParaList);

    /**
     * 分页查询所有商户信息
     * @param request
     * @param pageSize  每页条数
     * @param curpage   页数
     * @param queryName 商铺名称关键字
     * @return
     */
    PageBean<WebMerchant> selectAllMerchantPage(HttpServletRequest request, Integer pageSize, Integer curpage, String queryName);

    /**
     * Admin article page filtered by title, article type and status.
     */
    PageBean<WebArticle> selectAllArticlePage(HttpServletRequest request, Integer pageSize, Integer curpage, String articleTitle, String articleType, String articleStatus);

    /**
     * Front page variant: it takes no request and has no status filter, so it can be called
     * without a session.
     */
    PageBean<WebArticle> selectIndexArticle(Integer pageSize, Integer curpage, String articleType, String setTop);

    /**
     * The article id is passed as a String here, not an Integer.
     */
    WebArticle selectIndexArticleOne(String webArticleId);

    /**
     * date filters the merchant balance page.
     */
    PageBean queryMerchantBal(HttpServletRequest request, Integer pageSize, Integer curpage, String date);

    /**
     * 查询服务商信息列表
     * @param request
     * @param pageSize
     * @param curpage
     * @return
     */
    PageBean queryCooperateChance(HttpServletRequest request, Integer pageSize, Integer curpage);

    /**
     * 添加商铺产品关联信息
     * @param request
     * @param webMerchantProduct
     */
    void putMerchantProductByAdmin(HttpServletRequest request, WebMerchantProduct webMerchantProduct);

    /**
     * billQuery, billQueryAdmin and billQueryIntro share BillQueryReq and return raw order logs,
     * admin DTOs and a summary respectively.
     */
    List<DatasvsOrderLog> billQuery(BillQueryReq billQueryReq);

    List<BillQueryDto> billQueryAdmin(BillQueryReq billQueryReq);

    BillIntro billQueryIntro(BillQueryReq billQueryReq);

    /**
     * Looks up one merchant name by id.
     */
    String getMercName(Integer mercId);

    /**
     * billUpdate and billUpdateCur take no arguments and report their outcome only as a boolean.
     */
    boolean billUpdate();

    boolean billUpdateCur();

    List<MonthBillMergeList> billList(HttpServletRequest request, BillQueryReq billQueryReq);

    /**
     * updateAdjustCount, ackBill and ackTicket return "ok" as a String and throw on bad input.
     */
    String updateAdjustCount(HttpServletRequest request, UpdateAdjustCountReq adjustCountReq);

    String ackBill(HttpServletRequest request, AckBillReq ackBillReq);

    String ackTicket(HttpServletRequest request, AckBillReq ackBillReq);

    List<MonthDetailDto> monthDetail(HttpServletRequest request, BillQueryReq billQueryReq);

    /**
     * sendBill receives the response and also returns a String.
     */
    String sendBill(HttpServletRequest request, BillQueryReq billQueryReq, HttpServletResponse response);

    /**
     * Returns void while taking the response, so any download output goes through the response.
     */
    void billDownload(HttpServletRequest request, BillQueryReq billQueryReq, HttpServletResponse response);
}
