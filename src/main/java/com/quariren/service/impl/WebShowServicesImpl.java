/*
 * Backs a web portal's content, merchant, product and billing operations, reading and writing each
 * table through tk.mybatis mappers and returning entities, maps or PageBean pages. Most methods
 * that take a request start with authUserInfo. It checks the X-TOKEN JWT against the token held in
 * the base.token cache, or in the token table on a cache miss, and its payload's role string then
 * gates admin-only work. Billing runs from order logs into the month-bill table: billUpdate
 * rebuilds every month from billDateStart on, and billUpdateCur rebuilds the current month.
 * billList triggers billUpdateCur at most once a minute before reading merged bills, and sendBill
 * and billDownload reuse it to build Excel workbooks with Apache POI. Most mapper and check
 * failures are caught and rethrown as BaseException with a short message.
 */
package com.quariren.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.quariren.common.utils.HttpConnect.HttpRequest;
import com.quariren.common.utils.HttpConnect.OCRService;
import com.quariren.common.utils.JwtProperties;
import com.quariren.common.utils.JwtUtils;
import com.quariren.common.utils.constants.ProdConstants;
import com.quariren.common.utils.constants.RegexUtils;
import com.quariren.common.utils.page.PageBean;
import com.quariren.entity.DatasvsDistributePara;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsMonthBill;
import com.quariren.entity.DatasvsOrderLog;
import com.quariren.entity.DatasvsSupplier;
import com.quariren.entity.WebArticle;
import com.quariren.entity.WebBanner;
import com.quariren.entity.WebChargeAccountLog;
import com.quariren.entity.WebGuest;
import com.quariren.entity.WebMercMessage;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebMerchantBill;
import com.quariren.entity.WebMerchantProduct;
import com.quariren.entity.WebProCatge;
import com.quariren.entity.WebProduct;
import com.quariren.entity.WebToken;
import com.quariren.entity.webuser.Payload;
import com.quariren.entity.webuser.UserInfo;
import com.quariren.entity.webuser.WebUser;
import com.quariren.integration.data.BaseException;
import com.quariren.mapper.DatasvsDistributeParaMapper;
import com.quariren.mapper.DatasvsMerchbalMapper;
import com.quariren.mapper.DatasvsMonthBillMapper;
import com.quariren.mapper.DatasvsOrderLogMapper;
import com.quariren.mapper.DatasvsSupplierMapper;
import com.quariren.mapper.WebArticleMapper;
import com.quariren.mapper.WebBannerMapper;
import com.quariren.mapper.WebChargeAccountLogMapper;
import com.quariren.mapper.WebGuestMapper;
import com.quariren.mapper.WebMercMessageMapper;
import com.quariren.mapper.WebMerchantBillMapper;
import com.quariren.mapper.WebMerchantMapper;
import com.quariren.mapper.WebMerchantProductMapper;
import com.quariren.mapper.WebProCatgeMapper;
import com.quariren.mapper.WebProductMapper;
import com.quariren.mapper.WebTokenMapper;
import com.quariren.mapper.WebUserMapper;
import com.quariren.model.AckBillReq;
import com.quariren.model.BillIntro;
import com.quariren.model.BillQueryDto;
import com.quariren.model.BillQueryReq;
import com.quariren.model.MonthBillMergeList;
import com.quariren.model.MonthDetailDto;
import com.quariren.model.MonthDetailQueryDto;
import com.quariren.model.UpdateAdjustCountReq;
import com.quariren.service.WebShowServices;
import com.quariren.service.impl.schedule.MerchBalServices;
import com.quariren.web.facade.bean.DataContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service
public class WebShowServicesImpl implements WebShowServices {
    private static final Logger logger = LoggerFactory.getLogger(WebShowServicesImpl.class);


    @Autowired
    private WebBannerMapper webBannerMapper;

    @Autowired
    private WebMerchantMapper webMerchantMapper;

    @Autowired
    private WebProCatgeMapper webProCatgeMapper;

    /**
     * Provides three named caches used in this class: base.sms for the verification keys checked
     * in putGuest, base.token for per-user tokens keyed by user id, and base.merc for merchant
     * names keyed by merchant id plus the refresh timestamp stored under UPDATE_CUR_CACHE_KEY.
     */
    @Autowired
    private CacheManager cacheManager;

    @Autowired
    private WebGuestMapper webGuestMapper;

    /**
     * Supplies the public key that JwtUtils.getInfoFromToken uses to read every X-TOKEN header in
     * this class.
     */
    @Autowired
    private JwtProperties props;

    /**
     * Same mapper type as datasvsMerchbalMapper below. selectMerchBal reads through this one,
     * while the recharge, merchant-update and balance-page code use the other.
     */
    @Autowired
    private DatasvsMerchbalMapper merchbalMapper;

    @Autowired
    private WebUserMapper webUserMapper;

    @Autowired
    private WebChargeAccountLogMapper webChargeAccountLogMapper;

    @Autowired
    private WebMercMessageMapper webMercMessageMapper;

    @Autowired
    WebMerchantBillMapper webMerchantBillMapper;

    @Autowired
    DatasvsMerchbalMapper datasvsMerchbalMapper;

    @Autowired
    WebProductMapper webProductMapper;

    @Autowired
    WebMerchantProductMapper webMerchantProductMapper;

    @Autowired
    WebTokenMapper webTokenMapper;

    @Autowired
    DatasvsDistributeParaMapper datasvsDistributeParaMapper;

    @Autowired
    DatasvsSupplierMapper datasvsSupplierMapper;

    @Autowired
    CaptchaService captchaService;

    @Autowired
    SmsService smsService;

    @Autowired
    MailService mailService;

    @Autowired
    MerchBalServices merchBalServices;

    @Autowired
    OCRService ocrService;

    @Autowired
    WebArticleMapper webArticleMapper;

    /**
     * Base address that updateMerchant calls, with an id query parameter, after it recomputes a
     * merchant's balance.
     */
    @Value("${nzzn.clear.cache.Url}")
    String clearCacheUrl;

    /**
     * Returns banners whose state is "1". A null result from the mapper becomes a BaseException,
     * while an empty list is returned as is.
     */
    @Override
    public List<WebBanner> getBanner() {
        WebBanner banner = new WebBanner();
        banner.setState("1");
        List<WebBanner> bannerList = webBannerMapper.select(banner);
        if(bannerList == null) {
            throw  new BaseException("系统异常");
        }
        return bannerList;
    }

    /**
     * Builds a tk.mybatis Example so that both filters (homeShow and state equal to "1") are ANDed
     * and rows come back in descending order_id. Any mapper failure is rethrown with the original
     * exception text appended.
     */
    @Override
    public List<WebProCatge> getProCateg() {
        List<WebProCatge> proCatgeList = null;

        try {
            Example example = new Example(WebProCatge.class);
            Example.Criteria criteria = example.createCriteria();
            criteria.andEqualTo("homeShow","1");
            criteria.andEqualTo("state","1");
            example.setOrderByClause("order_id desc");
            proCatgeList = webProCatgeMapper.selectByExample(example);
        } catch (Exception e) {
            throw new BaseException("获取产品分类列表失败"+e);
        }
        return proCatgeList;
    }

    /**
     * Inserts the category only when the caller's role string contains "admin"; other callers get
     * neither an insert nor an error. authUserInfo runs outside the try, so token failures keep
     * their own message and HTTP code.
     */
    @Override
    public void putProCatge(WebProCatge webProCatge, HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(payload.getUserInfo().getRole().contains("admin") ){
                webProCatgeMapper.insert(webProCatge);
            }
        } catch (Exception e) {
            throw new BaseException("插入产品分类失败");
        }
    }

    /**
     * Same admin-only rule as putProCatge. updateByPrimaryKeySelective writes only the non-null
     * fields of the given category.
     */
    @Override
    public void updateProCatge(WebProCatge webProCatge, HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(payload.getUserInfo().getRole().contains("admin") ){
                webProCatgeMapper.updateByPrimaryKeySelective(webProCatge);
            }
        } catch (Exception e) {
            throw new BaseException("修改产品分类失败");
        }
    }

    /**
     * Unlike putProCatge, a non-admin caller gets an exception. That inner BaseException is caught
     * by the enclosing catch and rethrown with the same message, so both failure kinds look alike
     * to the caller.
     */
    @Override
    public void insertBanner(WebBanner banner, HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(payload.getUserInfo().getRole().contains("admin") ){
                webBannerMapper.insert(banner);
            }else {
                throw new BaseException("插入banner失败");
            }
        } catch (Exception e) {
            throw new BaseException("插入banner失败");
        }
    }

    /**
     * Same admin check and exception rewrap as insertBanner, followed by a selective update by
     * primary key.
     */
    @Override
    public void updateBanner(WebBanner banner, HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(payload.getUserInfo().getRole().contains("admin") ){
                webBannerMapper.updateByPrimaryKeySelective(banner);
            }else {
                throw new BaseException("修改banner失败");
            }
        } catch (Exception e) {
            throw new BaseException("修改banner失败");
        }
    }

    /**
     * Second step of guest sign-up, after sendRegisterGuestMessage. The lower-cased code plus the
     * phone must be present in base.sms, the phone must be well formed and not yet stored, and
     * then the guest is saved with state "1" and a notice mail is attempted.
     */
    @Override
    public void putGuest(WebGuest webGuest) {
        // Only the code is lower-cased, so the match ignores the code's case but not the phone's.
        // For example, code "Ab3" with phone "100" gives the key "ab3100".
        String key = webGuest.getVerifycode().toLowerCase() + webGuest.getPhone();
        Cache cache = cacheManager.getCache("base.sms");
        Cache.ValueWrapper value = cache.get(key);
        // The check passes only when the cached value equals the key string itself. The entry is
        // evicted on success, so one code registers once, even if a later step fails.
        if(value != null && key.equals(value.get())) {
            cache.evict(key);
        }else {
            logger.info("验证码无效");
            throw new BaseException("短信验证码无效");
        }
        // The phone format is checked only after the code has been evicted, so a malformed phone
        // still uses up the code.
        if(!RegexUtils.isPhone(webGuest.getPhone())) {
            logger.info("手机号码格式错误");
            throw new BaseException("手机号码格式错误");
        }
        WebGuest webGuest1 = new WebGuest();
        webGuest1.setPhone(webGuest.getPhone());
        List<WebGuest> list = new ArrayList<>();
        try {
            list = webGuestMapper.select(webGuest1);
        } catch (Exception e) {
            throw new BaseException("添加信息失败");
        }
        // An existing guest with the same phone stops the insert. An exception from the lookup
        // itself is reported as a generic add failure.
        if(list != null && list.size() != 0) {
            throw new BaseException("添加失败，该联系人已存在");
        }
        try {
            webGuest.setState("1");
            // Any count other than 1 throws inside the try, and the outer catch replaces it with
            // the plain failure message.
            int cnt = webGuestMapper.insert(webGuest);
            if(1 != cnt){
                throw new BaseException("添加信息失败---");
            }
            // The notice mail has its own catch, so a mail failure is only logged and the stored
            // guest stays.
            try {
                mailService.sendSimpleMail("新增潜在用户",webGuest.toString());
                logger.info("发送邮件成功");
            } catch (Exception e) {
                logger.error("发送邮件失败");
            }
        } catch (Exception e) {
            throw new BaseException("添加信息失败");
        }
    }

    /**
     * Returns the caller's merchant balance for today. The user id comes from the token, the
     * merchant id from the user row, and then the balance row is looked up by merchant and day. A
     * missing user or balance row ends in a NullPointerException, which the catch turns into a
     * BaseException.
     */
    @Override
    public Long selectMerchBal(HttpServletRequest request) {
        long bal = 0;
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            Integer userId = payload.getUserInfo().getId();
            WebUser user = new WebUser();
            user.setUserId(userId);
            WebUser webUser = webUserMapper.selectOne(user);
            Date date = null;
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting today as yyyy-MM-dd and parsing it back yields a Date at midnight, so
                // it can equal a date-only dataDt. The ParseException branch only prints, leaving
                // date null.
                date     = new SimpleDateFormat("yyyy-MM-dd").parse((simpleDateFormat.format(new Date())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DatasvsMerchbal merchbal = new DatasvsMerchbal();
            merchbal.setMercId(webUser.getMercId());
            merchbal.setDataDt(date);
            DatasvsMerchbal datasvsMerchbal = merchbalMapper.selectOne(merchbal);
            BigDecimal balAmt = datasvsMerchbal.getBalAmt();
            // longValue drops the fraction, so a stored 120.75 is returned as 120.
            bal = balAmt.longValue();
        }catch (Exception e){
            throw new BaseException("查询余额失败");
        }
        return bal;
    }

    /**
     * Admin callers get every banner regardless of state. For other callers the method returns
     * null instead of failing.
     */
    @Override
    public List<WebBanner> getAllBanner(HttpServletRequest request) {
        List<WebBanner> bannerList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                WebBanner banner = new WebBanner();
                bannerList = webBannerMapper.select(banner);
            }
        }catch (Exception e) {
            throw new BaseException("获取banner列表失败");
        }
        return bannerList;
    }

    /**
     * Public lookup of categories with state "1", with no homeShow filter and no ordering, unlike
     * getProCateg.
     */
    @Override
    public List<WebProCatge> getAllProCateg() {
        List<WebProCatge> webProCatgeList = null;
        try {
            WebProCatge webProCatge = new WebProCatge();
            webProCatge.setState("1");
            webProCatgeList = webProCatgeMapper.select(webProCatge);
        } catch (Exception e) {
            throw new BaseException("查询产品分类失败");
        }
        return webProCatgeList;
    }

    /**
     * Admin-only listing of all categories in any state; non-admins get null.
     */
    @Override
    public List<WebProCatge> getProCategManage(HttpServletRequest request) {
        List<WebProCatge> webProCatgeList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin") ) {
                webProCatgeList = webProCatgeMapper.selectAll();
            }
        } catch (Exception e) {
            throw new BaseException("查询产品分类失败");
        }
        return webProCatgeList;
    }

    /**
     * Looks up the caller's bill for the given month by user id and mails its toString text to the
     * supplied address. A missing bill ends in a NullPointerException, which becomes the generic
     * send failure.
     */
    @Override
    public void sendMail(HttpServletRequest request, Date month, String mail) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
                WebMerchantBill webMerchantBill = webMerchantBillMapper.selectByMonth(payload.getUserInfo().getId(),month);
                mailService.sendMailTo(mail,webMerchantBill.toString());
        }catch (Exception e){
            throw new BaseException("发送邮件失败");
        }
    }

    /**
     * Passes the content straight to the OCR service without a token check and returns its raw
     * string result. Failures are logged and rethrown as BaseException.
     */
    @Override
    public String useOCR(HttpServletRequest request, DataContent dataContent) {
        String ocrResult = null;
        try {
            ocrResult = ocrService.doOCRConnect(dataContent);
            logger.info("ocrResult ----------" + ocrResult);
        } catch (Exception e) {
            logger.info("OCR调用失败" + e);
            throw new BaseException("OCR调用失败");
        }
        return ocrResult;
    }

    /**
     * The admin check sits before the try, so a permission failure keeps its own message. Inside
     * the try, an insert count other than 1 and any mapper error are rethrown with the cause text
     * appended.
     */
    @Override
    public void putProduct(HttpServletRequest request, WebProduct product) {
        Payload<UserInfo> payload = authUserInfo(request);
        if(!payload.getUserInfo().getRole().contains("admin")) {
            throw new BaseException("添加产品失败,用户无权限");
        }
        try{
            int insCnt = webProductMapper.insert(product);
            if(insCnt != 1){
                throw new BaseException("添加产品失败");
            }
        }catch (Exception e) {
            throw new BaseException("添加产品失败"+e);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteProduct(HttpServletRequest request, WebProduct product) {
        Payload<UserInfo> payload = authUserInfo(request);
        if(!payload.getUserInfo().getRole().contains("admin")) {
            throw new BaseException("删除产品失败,用户无权限");
        }
        try{
            if (webProductMapper.delete(product) != 1) {
                throw new BaseException("删除产品失败");
            }
        }catch (Exception e) {
            throw new BaseException("删除产品失败"+e);
        }
    }

    /**
     * Not wrapped in a try, so mapper exceptions propagate unchanged. An update count other than 1
     * raises BaseException.
     */
    @Override
    public void updateProduct(HttpServletRequest request, WebProduct product) {
        Payload<UserInfo> payload = authUserInfo(request);
        if(payload.getUserInfo().getRole().contains("admin")) {
            if(1 != webProductMapper.updateByPrimaryKeySelective(product)){
                throw new BaseException("修改产品失败");
            }
        }else {
            throw new BaseException("修改产品失败,用户无权限");
        }
    }

    /**
     * Needs a valid token but no admin role. The returned payload is discarded, and only products
     * with state "1" are listed.
     */
    @Override
    public List<WebProduct> getAllProduct(HttpServletRequest request) {
        List<WebProduct> webProducts = null;
        authUserInfo(request);
        try{
            WebProduct webProduct = new WebProduct();
            webProduct.setState("1");
            webProducts = webProductMapper.select(webProduct);
        }catch (Exception e) {
            throw new BaseException("获取产品列表失败");
        }
        return webProducts;
    }

    /**
     * No token check. Filters active products by exact equality on the detal field.
     */
    @Override
    public List<WebProduct> getProductByDetal(String detal) {
        List<WebProduct> webProducts = null;
        try{
            WebProduct webProduct = new WebProduct();
            webProduct.setDetal(detal);
            webProduct.setState("1");
            webProducts = webProductMapper.select(webProduct);
        }catch (Exception e) {
            throw new BaseException("获取产品列表失败");
        }
        return webProducts;
    }

    /**
     * Same as getProductByDetal, but filters on ptype.
     */
    @Override
    public List<WebProduct> getProductByPType(String pType) {
        List<WebProduct> webProducts = null;
        try{
            WebProduct webProduct = new WebProduct();
            webProduct.setPtype(pType);
            webProduct.setState("1");
            webProducts = webProductMapper.select(webProduct);
        }catch (Exception e) {
            throw new BaseException("获取产品列表失败");
        }
        return webProducts;
    }

    /**
     * Admin callers get the product links of their own merchant, found through their user row.
     * Non-admins get an exception, which the catch rewraps with the same message.
     */
    @Override
    public List<WebMerchantProduct> getMerchantProduct(HttpServletRequest request) {
        List<WebMerchantProduct> webMerchantProductList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                WebMerchantProduct webMerchantProduct = new WebMerchantProduct();
                WebUser webUser = new WebUser();
                webUser.setUserId(payload.getUserInfo().getId());
                WebUser user = webUserMapper.selectOne(webUser);
                webMerchantProduct.setMercId(user.getMercId());
                webMerchantProductList = webMerchantProductMapper.select(webMerchantProduct);
            }else {
                throw new BaseException("获取用户产品失败");
            }
        }catch (Exception e) {
            throw new BaseException("获取用户产品失败");
        }
        return webMerchantProductList;
    }

    /**
     * First step of guest sign-up. The captcha code and its random id must both be non-empty and
     * validate, the phone must be well formed and absent from the guest table, and only then is
     * the add_guest SMS sent. The checks run in that order, so the guest table is queried only
     * after the captcha and format checks pass.
     */
    @Override
    public void sendRegisterGuestMessage(WebGuest webGuest) {
        if(StringUtils.isEmpty(webGuest.getVerifycode()) || StringUtils.isEmpty(webGuest.getRandom())){
            logger.info("verifycode or random can't be null");
            throw new BaseException("verifycode or random can't be null");
        }
        if(!captchaService.validate(webGuest.getVerifycode(),webGuest.getRandom())){
            logger.info("验证码错误");
            throw new BaseException("验证码错误");
        }

        if(!RegexUtils.isPhone(webGuest.getPhone())) {
            logger.info("手机号码格式错误");
            throw new BaseException("手机号码格式错误");
        }
        WebGuest user = new WebGuest();
        user.setPhone(webGuest.getPhone());
        WebGuest selectOne = webGuestMapper.selectOne(user);
        if(selectOne != null){
            logger.info("手机号码已经存在");
            throw new BaseException("手机号码已经存在");
        }
        try {
            smsService.sendSms(webGuest.getPhone(), SmsService.SMS_TYPE.add_guest);
        } catch (Exception e) {
            logger.info("短信发送失败");
            throw new BaseException("短信发送失败");
        }
    }

    /**
     * A null state lists every guest; any other value is used as an equality filter. A non-admin
     * call fails, and the catch replaces its message with the generic one.
     */
    @Override
    public List<WebGuest> getAllGuest(HttpServletRequest request,String state) {
        List<WebGuest> webGuestList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                if(state != null) {
                    WebGuest webGuest = new WebGuest();
                    webGuest.setState(state);
                    webGuestList = webGuestMapper.select(webGuest);
                }else {
                    webGuestList = webGuestMapper.selectAll();
                }
            }else {
                throw new BaseException("查询游客列表失败- -");
            }
        } catch (Exception e) {
            throw new BaseException("查询游客列表失败");
        }
        return webGuestList;
    }

    /**
     * Admin-only selective update that must touch exactly one row. Non-admin callers get no update
     * and no error.
     */
    @Override
    public void updateGuest(HttpServletRequest request, WebGuest webGuest) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                int updCnt = webGuestMapper.updateByPrimaryKeySelective(webGuest);
                if (updCnt != 1){
                    throw new BaseException("更新游客信息失败");
                }
            }
        } catch (Exception e) {
            throw new BaseException("更新游客信息失败");
        }
    }

    /**
     * Admin-only delete by the guest's non-null fields. A deleted-row count other than 1 is
     * reported as failure, and non-admin callers get no delete and no error.
     */
    @Override
    public void daleteGuest(HttpServletRequest request, WebGuest webGuest) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
               int cnt = webGuestMapper.delete(webGuest);
               if (cnt != 1) {
                   throw new BaseException("删除游客信息失败");
               }
            }
        } catch (Exception e) {
            throw new BaseException("删除游客信息失败");
        }
    }

    /**
     * No token check. Returns the mapper's rows for the merchant id as raw maps.
     */
    @Override
    public List<Map> getMercProduct(HttpServletRequest request,Integer mercId) {
        List<Map> mercProducts = null;
        try {
            mercProducts = webProductMapper.selectProductByMercId(mercId);
        } catch (Exception e) {
            throw new BaseException("获取用户产品失败");
        }
        return mercProducts;
    }

    /**
     * Any logged-in user can open a product for their own merchant. mercId is overwritten from the
     * user row and useState is set to "2", so the values the caller sent for these fields are
     * ignored.
     */
    @Override
    public void putMerchantProduct(HttpServletRequest request, WebMerchantProduct webMerchantProduct) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            Integer userId = payload.getUserInfo().getId();
            WebUser user = new WebUser();
            user.setUserId(userId);
            WebUser webUser = webUserMapper.selectOne(user);
            webMerchantProduct.setMercId(webUser.getMercId());
            webMerchantProduct.setUseState("2");
            if(webMerchantProductMapper.insert(webMerchantProduct) !=1){
                throw new BaseException("开通产品失败---");
            }
        } catch (Exception e) {
            throw new BaseException("开通产品失败" + e);
        }
    }

    /**
     * Admin variant that inserts the link exactly as given, keeping the caller's mercId and
     * useState.
     */
    @Override
    public void putMerchantProductByAdmin(HttpServletRequest request, WebMerchantProduct webMerchantProduct) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(!payload.getUserInfo().getRole().contains("admin")){
                throw new BaseException("权限错误");
            }
            if (1 != webMerchantProductMapper.insert(webMerchantProduct)) {
                throw new BaseException("开通产品失败---");
            }
        } catch (Exception e) {
            throw new BaseException("开通产品失败" + e);
        }
    }

    /**
     * Returns null rather than an empty list when no merchant id is given; otherwise the order-log
     * mapper does the filtering.
     */
    @Override
    public List<DatasvsOrderLog> billQuery(BillQueryReq req) {
        Integer mercId = req.getMercId();
        if (mercId == null) {
            return null;
        }
        return orderLogMapper.billQuery(req);
    }


    /**
     * Enriches each row in place. The merchant name comes from getMercName and its cache, and the
     * product name from the static ProdConstants mapping keyed by product code.
     */
    @Override
    public List<BillQueryDto> billQueryAdmin(BillQueryReq req) {
        List<BillQueryDto> billQueryDtos = orderLogMapper.adminBillQuery(req);
        for (BillQueryDto billQueryDto : billQueryDtos) {
            billQueryDto.setMercName(getMercName(billQueryDto.getMercId()));
            billQueryDto.setProdName(ProdConstants.prodMapping.get(billQueryDto.getProdCode()));
        }
        return billQueryDtos;
    }

    /**
     * yyyy-MM
     * 对账单总览
     */
    @Override
    public BillIntro billQueryIntro(BillQueryReq req) {
        Integer mercId = req.getMercId();
        if (mercId == null) {
            return null;
        }
        // The request object is reused, so the order matters. With queryFee null the count covers
        // all calls; with queryFee 1 the second count and the fee sum cover billed ones. The
        // request is left with queryFee set to 1.
        req.setQueryFee(null);
        Integer totalCount = orderLogMapper.billCount(req);
        req.setQueryFee(1);
        Integer successCount = orderLogMapper.billCount(req);
        Integer fee = orderLogMapper.billFee(req);
        BillIntro billIntro = new BillIntro();
        billIntro.setTotalCount(totalCount);
        billIntro.setSuccessCount(successCount);
        // The rate is success over total times 100 as a double; for example, 45 of 60 gives
        // "75.0%".
        billIntro.setRate(((double) successCount / totalCount * 100 ) + "%");
        // A null fee sum becomes "0", without the unit label that non-null sums get.
        billIntro.setTotalFee(fee != null ? fee + "分" : "0");
        WebMerchant webMerchant = webMerchantMapper.selectByPrimaryKey(req.getMercId());
        billIntro.setCompanyName(webMerchant != null ? webMerchant.getCompanyName() : "");
        return billIntro;
    }

    /**
     * 查询商户名，优先取缓存，缓存未命中时查库并写入缓存
     */
    @Override
    public String getMercName(Integer mercId) {
        Cache mercMapping = cacheManager.getCache("base.merc");

        // The cache and the database are used independently. Without a base.merc cache every call
        // queries the merchant table. A null company name is returned but never cached, so such a
        // merchant is re-read on every call.
        if (mercMapping != null) {
            Cache.ValueWrapper valueWrapper = mercMapping.get(mercId);
            if (valueWrapper != null) {
                Object o = valueWrapper.get();
                if (o != null) {
                    return o.toString();
                }
            }
        }
        WebMerchant webMerchant = webMerchantMapper.selectByPrimaryKey(mercId);
        if (webMerchant != null) {
            String companyName = webMerchant.getCompanyName();
            if (mercMapping != null && companyName != null) {
                mercMapping.put(mercId, companyName);
            }
            return companyName;
        }
        return null;
    }

    @Autowired
    private DatasvsOrderLogMapper orderLogMapper;

    @Autowired
    private DatasvsMonthBillMapper monthBillMapper;

    /**
     * First month that billUpdate rebuilds; its loop walks from here up to the current month.
     */
    private static final YearMonth billDateStart = YearMonth.parse("2024-05");


    /**
     * Key under which billList stores the epoch milliseconds of its last current-month refresh. It
     * lives in the same base.merc cache as the merchant names, which are keyed by Integer id.
     */
    private static final String UPDATE_CUR_CACHE_KEY = "monthFresh";


    /**
     * Rebuilds the whole month-bill table from order logs, for every merchant and every month from
     * billDateStart to now. Aggregated rows are converted with the merchant name, and stored rows
     * marked needUpdate supply their kept values through transToUpdateMonthBill. The table is then
     * cleared and refilled. Returns true on every path that completes, including when there are no
     * merchants.
     */
    @Override
    public boolean billUpdate() {

        List<WebMerchant> webMerchants = webMerchantMapper.selectAll();
        if (webMerchants.isEmpty()) {
            return true;
        }

        YearMonth currentYearMonth = YearMonth.now();

        // between counts whole months, and the loop below includes both ends. If the current month
        // is three months after billDateStart, monthsBetween is 3 and i runs from 0 to 3, covering
        // four months.
        long monthsBetween = ChronoUnit.MONTHS.between(billDateStart, currentYearMonth);

        List<BillQueryDto> allBill = new ArrayList<>(50);
        for (WebMerchant webMerchant : webMerchants) {
            Integer mercId = webMerchant.getMercId();

            for (int i = 0; i <= monthsBetween; i++) {
                YearMonth yearMonth = billDateStart.plusMonths(i);
                // One query runs per merchant per month; 20 merchants over 12 months make 240
                // queries. Each returned row is stamped with its month string, because the merge
                // below matches on it.
                List<BillQueryDto> billQueryDtos = orderLogMapper.queryByMonthMercId(mercId, yearMonth.toString());
                for (BillQueryDto billQueryDto : billQueryDtos) {
                    billQueryDto.setYearMonth(yearMonth.toString());
                }
                allBill.addAll(billQueryDtos);
            }

        }

        // 历史库查询
        List<DatasvsMonthBill> yetMonthBills = monthBillMapper.selectAll();

        // An empty table takes the fast path: every aggregated row is inserted as new, with no
        // matching against stored rows.
        if (yetMonthBills.isEmpty()) {
            // 表里无数据 直接全部插入
            List<DatasvsMonthBill> collect = allBill.stream().map(e -> e.transToInsertMonthBill(getMercName(e.getMercId()))).collect(Collectors.toList());
            if (!collect.isEmpty()) {
                monthBillMapper.insertList(collect);
            }

        }else {
            // Only stored rows whose needUpdate is true take part in matching. All other stored
            // rows are removed by deleteAll and replaced by freshly converted rows.
            List<DatasvsMonthBill> updateList = yetMonthBills.stream().filter(DatasvsMonthBill::needUpdate).collect(Collectors.toList());
            List<DatasvsMonthBill> insertBills = new ArrayList<>(50);
            for (BillQueryDto billQueryDto : allBill) {
                // A stored row matches on month (ignoring case), merchant id and product code.
                // When several rows match, only the first is used.
                List<DatasvsMonthBill> collect = updateList.stream().filter(e -> e.getYearMonth().equalsIgnoreCase(billQueryDto.getYearMonth())
                && Objects.equals(e.getMercId(), billQueryDto.getMercId())
                && e.getProdCode().equals(billQueryDto.getProdCode())).collect(Collectors.toList());
                if (!collect.isEmpty()) { // 历史账单中需要update的中有 更新这条记录
                    DatasvsMonthBill datasvsMonthBill = collect.get(0);
                    insertBills.add(billQueryDto.transToUpdateMonthBill(getMercName(billQueryDto.getMercId()), datasvsMonthBill));
                } else {
                    insertBills.add(billQueryDto.transToInsertMonthBill(getMercName(billQueryDto.getMercId())));
                }
            }

            // 清空后重新插入全部账单
            monthBillMapper.deleteAll();
            // deleteAll has already emptied the table, so any month or merchant missing from
            // allBill is gone after this point. The empty check skips the batch insert when
            // nothing was aggregated.
            if (!insertBills.isEmpty()) {
                monthBillMapper.insertList(insertBills);
            }

        }

        return true;
    }

    /**
     * Current-month counterpart of billUpdate. It aggregates this month for each merchant, merges
     * the result with stored rows of this month that need updating, and replaces only this month's
     * rows. It returns true early when no order logs exist for the month, leaving stored rows
     * untouched.
     */
    @Override
    public boolean billUpdateCur() {
        List<WebMerchant> webMerchants = webMerchantMapper.selectAll();
        YearMonth currentYearMonth = YearMonth.now();
        List<BillQueryDto> insertList = new ArrayList<>(30);
        for (WebMerchant webMerchant : webMerchants) {
            insertList.addAll(orderLogMapper.queryByMonthMercId(webMerchant.getMercId(), currentYearMonth.toString()));
        }

        if (insertList.isEmpty()) {
            return true;
        }

        DatasvsMonthBill query = new DatasvsMonthBill();
        query.setYearMonth(currentYearMonth.toString());
        List<DatasvsMonthBill> currentSelect = monthBillMapper.select(query);
        // Computed before the emptiness check; when currentSelect is empty, the result is simply
        // unused.
        List<DatasvsMonthBill> updateList = currentSelect.stream().filter(DatasvsMonthBill::needUpdate).collect(Collectors.toList());

        // With no stored rows for the month, every aggregated row is inserted as new, and the
        // month is set on each DTO before conversion.
        if (currentSelect.isEmpty()) {
            List<DatasvsMonthBill> collect = insertList.stream().map(e -> {
                e.setYearMonth(currentYearMonth.toString());
                return e.transToInsertMonthBill(getMercName(e.getMercId()));
            }).collect(Collectors.toList());
            monthBillMapper.insertList(collect);
        } else {
            List<DatasvsMonthBill> insertBills = new ArrayList<>(30);
            for (BillQueryDto billQueryDto : insertList) {
                billQueryDto.setYearMonth(currentYearMonth.toString());
                // The matching keys are merchant id, month and product code. The first matching
                // stored row supplies the values that transToUpdateMonthBill keeps.
                List<DatasvsMonthBill> collect = updateList.stream().filter(e -> Objects.equals(e.getMercId(), billQueryDto.getMercId())
                        && e.getYearMonth().equals(currentYearMonth.toString())
                        && e.getProdCode().equals(billQueryDto.getProdCode())).collect(Collectors.toList());
                if (collect.isEmpty()) {
                    insertBills.add(billQueryDto.transToInsertMonthBill(getMercName(billQueryDto.getMercId())));
                } else {
                    DatasvsMonthBill datasvsMonthBill = collect.get(0);
                    insertBills.add(billQueryDto.transToUpdateMonthBill(getMercName(billQueryDto.getMercId()), datasvsMonthBill));
                }
            }
            // Deletes only the current month, so earlier months written by billUpdate are kept.
            monthBillMapper.deleteMonth(currentYearMonth.toString());
            monthBillMapper.insertList(insertBills);
        }

        return true;
    }

    /**
     * Reads merged monthly bills for the filter in req, first refreshing the current month if the
     * last refresh is more than a minute old. Callers with role id 4 are limited to their own
     * merchant, because req.mercId is overwritten; other roles query whatever mercId the request
     * holds. The request is changed in place, and sendBill and billDownload see that change after
     * this returns.
     */
    @Override
    public List<MonthBillMergeList> billList(HttpServletRequest request, BillQueryReq req) {
        Payload<UserInfo> userInfoPayload = authUserInfo(request);
        UserInfo userInfo = userInfoPayload.getUserInfo();

        if (userInfo != null) {
            Integer roleId = userInfo.getRoleId();

            if (roleId == 4) {
                req.setMercId(userInfo.getMercId());
            }
        }

        // Without a base.merc cache no refresh happens, and only stored rows are read.
        Cache cache = cacheManager.getCache("base.merc");

        // 当月账单最多每分钟刷新一次
        if (cache != null) {
            Cache.ValueWrapper valueWrapper = cache.get(UPDATE_CUR_CACHE_KEY);
            if (valueWrapper != null) {
                Object o = valueWrapper.get();
                if (o != null) {
                    long now = System.currentTimeMillis();
                    // For example, a stored 1000 ms with now at 61000 ms gives 60000, which is not
                    // greater than 60000, so no refresh happens; at 61001 it refreshes. The new
                    // timestamp is written before billUpdateCur runs, so callers that read the key
                    // after the put skip the refresh.
                    if (now - (Long) o > 1000 * 60) {
                        cache.put(UPDATE_CUR_CACHE_KEY, now);
                        billUpdateCur();
                    }
                } else {
                    // A key that holds a null value is treated like a missing key: both count as
                    // never refreshed.
                    cache.put(UPDATE_CUR_CACHE_KEY, System.currentTimeMillis());
                    billUpdateCur();
                }
            } else {
                cache.put(UPDATE_CUR_CACHE_KEY, System.currentTimeMillis());
                billUpdateCur();
            }
        }

        // mergeList groups the flat rows into MonthBillMergeList entries, each holding a month and
        // its products.
        List<DatasvsMonthBill> list = monthBillMapper.query(req);
        return DatasvsMonthBill.mergeList(list);
    }

    /**
     * Sets the manual adjustment on one month-bill row and recomputes its fees. The new count
     * replaces any earlier adjustment rather than adding to it. updateByPrimaryKey writes back
     * every column as read, with the adjust count and the two recomputed fees changed.
     */
    @Override
    public String updateAdjustCount(HttpServletRequest request, UpdateAdjustCountReq req){
        if (req.getId() == null || req.getNewCount() == null) {
            throw new RuntimeException("参数错误");
        }
        DatasvsMonthBill datasvsMonthBill = new DatasvsMonthBill();
        datasvsMonthBill.setId(req.getId());
        DatasvsMonthBill datasvsMonthBillQuery = monthBillMapper.selectByPrimaryKey(datasvsMonthBill);
        if (datasvsMonthBillQuery ==null) {
            throw new RuntimeException("找不到对应账单");
        }

        datasvsMonthBillQuery.setAdjustCount(req.getNewCount());
        // With singlePrice 50 and newCount -3, adjustFee is -150; with validFee 1000, actualFee
        // becomes 850. The amounts share the stored units that the exports divide by 100.0 for
        // their yuan columns.
        datasvsMonthBillQuery.setAdjustFee(req.getNewCount() * datasvsMonthBillQuery.getSinglePrice());
        datasvsMonthBillQuery.setActualFee(datasvsMonthBillQuery.getValidFee() + datasvsMonthBillQuery.getAdjustFee());
        monthBillMapper.updateByPrimaryKey(datasvsMonthBillQuery);
        return "ok";
    }

    /**
     * Marks the listed month-bill rows as acknowledged in one mapper call. ids is split on commas
     * without trimming, so "3, 4" passes "3" and " 4". A null or empty string throws before any
     * update.
     */
    @Override
    public String ackBill(HttpServletRequest request, AckBillReq req) {
        String ids = req.getIds();
        if (ids == null || ids.isEmpty()) {
            throw new RuntimeException("参数错误");
        }
        String[] idArr = ids.split(",");
        List<String> list = Arrays.asList(idArr);
        monthBillMapper.updateAckStatusInIds(list);
        return "ok";
    }

    /**
     * Same parsing as ackBill, but sets the ticket status instead.
     */
    @Override
    public String ackTicket(HttpServletRequest request, AckBillReq req) {
        String ids = req.getIds();
        if (ids == null || ids.isEmpty()) {
            throw new RuntimeException("参数错误");
        }
        String[] idArr = ids.split(",");
        List<String> list = Arrays.asList(idArr);
        monthBillMapper.updateTicketStatusInIds(list);
        return "ok";
    }

    /**
     * Returns one MonthDetailDto per calendar day of the month for one merchant and product. A day
     * without a stored detail row gets a zero-valued entry. month must be in yyyy-MM form; any
     * other shape makes LocalDate.parse throw DateTimeParseException.
     */
    @Override
    public List<MonthDetailDto> monthDetail(HttpServletRequest request, BillQueryReq req) {
        /*
        根据月份 补充天数数据
        根据商户ID和产品ID过滤数据

         */
        String month = req.getMonth();
        Integer mercId = req.getMercId();
        String prodCode = req.getProdCode();
        // All three filters are required; a missing one throws before the query runs.
        if (month == null || mercId == null || prodCode == null) {
            throw new RuntimeException("参数错误");
        }
        List<MonthDetailQueryDto> monthDetailQueryList = monthBillMapper.queryDetail(req);


        // 日期格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // 解析月份
        LocalDate startDate = LocalDate.parse(month + "-01", formatter);
        // 月末
        LocalDate endDate = startDate.withDayOfMonth(startDate.lengthOfMonth());

        List<MonthDetailDto> monthDetailDtos = new ArrayList<>(31);

        // 遍历日期
        for (LocalDate date = startDate; date.isBefore(endDate.plusDays(1)); date = date.plusDays(1)) {
            LocalDate finalDate = date;
            // Rows match when their billDate string equals the day formatted as yyyy-MM-dd. If two
            // rows share a day, findAny picks one of them. Each day scans the whole list, so a
            // 31-day month makes 31 passes.
            Optional<MonthDetailQueryDto> any = monthDetailQueryList.stream().filter(dto -> dto.getBillDate().equals(finalDate.format(formatter))).findAny();
            // The loop bound, isBefore endDate plus one day, includes the last day: a 30-day month
            // yields exactly 30 entries, in date order.
            if (!any.isPresent()) {
                // 如果查不到就自己新建
                MonthDetailDto monthDetailDto = new MonthDetailDto(0.0, prodCode, date.format(formatter));
                monthDetailDtos.add(monthDetailDto);
            } else {
                MonthDetailDto monthDetailDto = new MonthDetailDto(prodCode, any.get());
                monthDetailDtos.add(monthDetailDto);
            }
        }

        return monthDetailDtos;
    }

    /**
     * Builds one merchant's bill workbook for the month, mails it to the merchant's charge e-mail,
     * and then marks the month as sent. The workbook has one summary sheet and one detail sheet
     * per product. Failed checks throw RuntimeException, and workbook IOExceptions are rethrown
     * wrapped.
     */
    @Override
    public String sendBill(HttpServletRequest request, BillQueryReq req,HttpServletResponse response) {
        if (req.getMercId() == null || req.getMonth() == null) {
            throw new RuntimeException("参数错误");
        }
        // The merchant and its charge e-mail are read using the request's mercId before billList
        // runs. billList may then replace req.mercId with the caller's own merchant for role 4,
        // and that value is the one the sheets and the send-status update use.
        WebMerchant webMerchant = webMerchantMapper.selectByPrimaryKey(req.getMercId());
        if (webMerchant == null) {
            throw new RuntimeException("商户不存在");
        }
        String chargeEmail = webMerchant.getChargeEmail();
        if (chargeEmail == null || chargeEmail.isEmpty()) {
            throw new RuntimeException("商户邮箱未设置");
        }
        List<MonthBillMergeList> monthBillMergeLists = billList(request, req);
        if (monthBillMergeLists.isEmpty()) {
            throw new RuntimeException("列表为空");
        }

        // Only the first merged entry is exported, so req is expected to narrow the query to one
        // month.
        MonthBillMergeList monthBillMergeList = monthBillMergeLists.get(0);
        List<MonthBillMergeList.BillProduct> products = monthBillMergeList.getProducts();

        try (XSSFWorkbook workbook = new XSSFWorkbook();) {


            CellStyle style = workbook.createCellStyle();
            style.setAlignment(HorizontalAlignment.CENTER);
            XSSFSheet sheet1 = workbook.createSheet("对账汇总表");
            XSSFRow row0 = sheet1.createRow(0);
            XSSFCell cell = row0.createCell(0);
            cell.setCellValue(getMercName(req.getMercId()) + req.getMonth() + "账单");
            cell.setCellStyle(style);
            // The title cell spans columns 0 to 7, matching the eight billTitle columns.
            CellRangeAddress cellRangeAddress0 = new CellRangeAddress(0, 0, 0, 7);
            sheet1.addMergedRegion(cellRangeAddress0);
            XSSFRow row1 = sheet1.createRow(1);

            for (int i = 0; i < billTitle.size(); i++) {
                row1.createCell(i).setCellValue(billTitle.get(i));
            }
            Integer sumFee = 0;
            // Product rows start at sheet row 2, below the title and header rows. With three
            // products they fill rows 2 to 4, and the total lands on row 5.
            for (int i = 2; i < products.size() + 2; i++) {
                XSSFRow row = sheet1.createRow(i);
                for (int j = 0; j < billTitle.size(); j++) {
                    if (j == 0) {
                        row.createCell(j).setCellValue(monthBillMergeList.getYearMonth());
                    } else if (j == 1) {
                        row.createCell(j).setCellValue(products.get(i-2).getProdName());
                    } else if (j == 2) {
                        row.createCell(j).setCellValue(products.get(i-2).getTotalCount());
                    } else if (j == 3) {
                        row.createCell(j).setCellValue(products.get(i-2).getValidCount());
                    } else if (j == 4) {
                        row.createCell(j).setCellValue(products.get(i-2).getAdjustCount());
                    } else if (j == 5) {
                        // Stored amounts are divided by 100.0 for the columns labelled in yuan;
                        // counts are written unchanged.
                        row.createCell(j).setCellValue(products.get(i-2).getAdjustFee() / 100.0);
                    } else if (j == 6) {
                        row.createCell(j).setCellValue(products.get(i-2).getSinglePrice() / 100.0);
                    } else if (j == 7) {
                        Integer actualFee = products.get(i - 2).getActualFee();
                        // sumFee adds each product's actualFee in stored integer units and
                        // converts only once, when the total is written.
                        sumFee += actualFee;
                        row.createCell(j).setCellValue(actualFee / 100.0);
                    }
                }
            }
            XSSFRow rowFinal = sheet1.createRow(products.size() + 2);
            rowFinal.createCell(0).setCellValue("账单金额合计");
            // Empty cells 1 to 6 are created so that the merged total label has a cell in every
            // column it covers.
            for (int i = 1;i<=6;i++) {
                rowFinal.createCell(i);
            }
            rowFinal.createCell(7).setCellValue(sumFee / 100.0);
            // Merges columns 0 to 6 of the total row under the label, leaving column 7 for the
            // sum.
            CellRangeAddress cellRangeAddress1 = new CellRangeAddress(products.size() + 2, products.size() + 2, 0, 6);
            sheet1.addMergedRegion(cellRangeAddress1);

            BillQueryReq billQueryReq = new BillQueryReq();
            billQueryReq.setMercId(req.getMercId());
            billQueryReq.setMonth(req.getMonth());
            for (MonthBillMergeList.BillProduct product : products) {
                // POI rejects two sheets with the same name, so product names within one bill must
                // be distinct.
                XSSFSheet sheet = workbook.createSheet("对账明细表-" + product.getProdName());
                billQueryReq.setProdCode(product.getProdCode());
                // Reuses monthDetail with one shared request per merchant and month, changing only
                // prodCode for each product. Each sheet gets a header row and one row per day of
                // the month.
                List<MonthDetailDto> monthDetailDtos = monthDetail(request, billQueryReq);

                // title
                XSSFRow row00 = sheet.createRow(0);
                for (int i = 0; i < billDetailTitle.size(); i++) {
                    row00.createCell(i).setCellValue(billDetailTitle.get(i));
                }

                // data
                for (int i = 0; i < monthDetailDtos.size(); i++) {
                    // Detail rows start at row 1, directly below the header, and getByIndex
                    // supplies the cell for each column index.
                    XSSFRow row = sheet.createRow(i+1);
                    for (int j = 0; j < billDetailTitle.size(); j++) {
                        row.createCell(j).setCellValue(monthDetailDtos.get(i).getByIndex(j));
                    }
                }


            }

            File tempFile = File.createTempFile(req.getMonth() + "账单", ".xlsx");

            // An IOException during writing is only printed, and the mail step below still runs
            // with whatever the file holds.
            try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                workbook.write(fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileSystemResource fileResource = new FileSystemResource(tempFile);

            mailService.sendWithAsAttachment(fileResource, webMerchant.getChargeEmail(), req.getMonth() + "账单已出，请查收");
            // deleteOnExit removes the temp file only when the JVM exits, not right after sending.
            tempFile.deleteOnExit();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The send status is updated only after the mail call has returned and the workbook block
        // has completed.
        monthBillMapper.updateSendStatusByMercIdMonth(req.getMercId(), req.getMonth());



        return "ok";
    }


    /**
     * Column headers for the summary and detail sheets. Their order must match the index branches
     * in sendBill and billDownload and MonthDetailDto.getByIndex: eight summary columns for
     * indices 0 to 7, and six detail columns for 0 to 5.
     */
    private static final List<String> billTitle = new ArrayList<>();
    private static final List<String> billDetailTitle = new ArrayList<>();
    static  {
        billTitle.add("对账月份");
        billTitle.add("产品名称");
        billTitle.add("调用次数");
        billTitle.add("计费调用次数");
        billTitle.add("调整次数");
        billTitle.add("调整金额（元）");
        billTitle.add("单价");
        billTitle.add("实际计费金额（元）");

        billDetailTitle.add("对账时间");
        billDetailTitle.add("产品名称");
        billDetailTitle.add("调用次数");
        billDetailTitle.add("计费调用次数");
        billDetailTitle.add("计费单价");
        billDetailTitle.add("实际计费金额（元）");


    }

    /**
     * Streams the same summary sheet as sendBill into the HTTP response as an attachment. It adds
     * no detail sheets and changes no bill status. Because it goes through billList, it can
     * trigger the current-month refresh and the role-4 merchant override.
     */
    @Override
    public void billDownload(HttpServletRequest request, BillQueryReq req, HttpServletResponse response) {
        if (req.getMercId() == null || req.getMonth() == null) {
            throw new RuntimeException("参数错误");
        }
        List<MonthBillMergeList> monthBillMergeLists = billList(request, req);
        if (monthBillMergeLists.isEmpty()) {
            throw new RuntimeException("列表为空");
        }

        MonthBillMergeList monthBillMergeList = monthBillMergeLists.get(0);
        List<MonthBillMergeList.BillProduct> products = monthBillMergeList.getProducts();

        try (XSSFWorkbook workbook = new XSSFWorkbook();) {


            CellStyle style = workbook.createCellStyle();
            style.setAlignment(HorizontalAlignment.CENTER);
            XSSFSheet sheet1 = workbook.createSheet("对账汇总表");
            XSSFRow row0 = sheet1.createRow(0);
            XSSFCell cell = row0.createCell(0);
            cell.setCellValue(getMercName(req.getMercId()) + req.getMonth() + "账单");
            cell.setCellStyle(style);
            CellRangeAddress cellRangeAddress0 = new CellRangeAddress(0, 0, 0, 7);
            sheet1.addMergedRegion(cellRangeAddress0);
            XSSFRow row1 = sheet1.createRow(1);

            for (int i = 0; i < billTitle.size(); i++) {
                row1.createCell(i).setCellValue(billTitle.get(i));
            }
            Integer sumFee = 0;
            for (int i = 2; i < products.size() + 2; i++) {
                XSSFRow row = sheet1.createRow(i);
                for (int j = 0; j < billTitle.size(); j++) {
                    if (j == 0) {
                        row.createCell(j).setCellValue(monthBillMergeList.getYearMonth());
                    } else if (j == 1) {
                        row.createCell(j).setCellValue(products.get(i-2).getProdName());
                    } else if (j == 2) {
                        row.createCell(j).setCellValue(products.get(i-2).getTotalCount());
                    } else if (j == 3) {
                        row.createCell(j).setCellValue(products.get(i-2).getValidCount());
                    } else if (j == 4) {
                        row.createCell(j).setCellValue(products.get(i-2).getAdjustCount());
                    } else if (j == 5) {
                        row.createCell(j).setCellValue(products.get(i-2).getAdjustFee() / 100.0);
                    } else if (j == 6) {
                        row.createCell(j).setCellValue(products.get(i-2).getSinglePrice() / 100.0);
                    } else if (j == 7) {
                        Integer actualFee = products.get(i - 2).getActualFee();
                        sumFee += actualFee;
                        row.createCell(j).setCellValue(actualFee / 100.0);
                    }
                }
            }
            XSSFRow rowFinal = sheet1.createRow(products.size() + 2);
            rowFinal.createCell(0).setCellValue("账单金额合计");
            for (int i = 1;i<=6;i++) {
                rowFinal.createCell(i);
            }
            rowFinal.createCell(7).setCellValue(sumFee / 100.0);
            CellRangeAddress cellRangeAddress1 = new CellRangeAddress(products.size() + 2, products.size() + 2, 0, 6);
            sheet1.addMergedRegion(cellRangeAddress1);

            // The name carries the current epoch milliseconds, so each download gets a different
            // name.
            String fileName = "月度账单-"+ System.currentTimeMillis() +".xlsx";


            response.setContentType("application/vnd.ms-excel");
            response.setCharacterEncoding("utf-8");

            // 定义响应标头
            String headerKey = "Content-Disposition";
            String headerValue = null;
            // URLEncoder encodes the name form-style, so non-ASCII characters become percent
            // escapes.
            headerValue = String.format(Locale.ROOT, "attachment; filename=\"%s\"",
                    URLEncoder.encode(fileName, "UTF-8"));
            // 设置响应标头
            response.setHeader(headerKey, headerValue);
            // Write failures are wrapped in RuntimeException, and the stream is closed by its own
            // try-with-resources.
            try (OutputStream outputStream = response.getOutputStream()) {
                workbook.write(outputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                workbook.close();
            }




        }catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Admin-only listing of all merchant messages. A non-admin call throws, and the catch replaces
     * its message with the same text.
     */
    @Override
    public List<WebMercMessage> selectAllUserMessage(HttpServletRequest request) {
        List<WebMercMessage> webMercMessageList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(payload.getUserInfo().getRole().contains("admin")) {
                webMercMessageList = webMercMessageMapper.selectAll();
            }else {
                throw new BaseException("查询所有用户消息失败");
            }
        } catch (Exception e) {
            throw new BaseException("查询所有用户消息失败");
        }
        return webMercMessageList;
    }

    /**
     * Admin-only selective update that must change exactly one row.
     */
    @Override
    public void updateUserMessage(HttpServletRequest request,WebMercMessage webMercMessage) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                int cnt = webMercMessageMapper.updateByPrimaryKeySelective(webMercMessage);
                if (cnt != 1) {
                    throw new BaseException("修改用户消息失败");
                }
            } else {
                throw new BaseException("修改用户消息失败");
            }
        } catch (Exception e) {
            throw new BaseException("修改用户消息失败");
        }
    }

    /**
     * Admin-only delete by the message's non-null fields. Any deleted-row count other than one is
     * reported as failure.
     */
    @Override
    public void daleteUserMessage(HttpServletRequest request,WebMercMessage webMercMessage) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                int cnt = webMercMessageMapper.delete(webMercMessage);
                if (cnt != 1) {
                    throw new BaseException("删除用户消息失败");
                }
            } else {
                throw new BaseException("删除用户消息失败");
            }
        } catch (Exception e) {
            throw new BaseException("删除用户消息失败");
        }
    }

    /**
     * Checks the token itself instead of calling authUserInfo. It only requires that some token is
     * cached for the user id; it neither compares that token with the header nor consults the
     * token table. With no cached token it returns null, and non-admin callers get an exception.
     */
    @Override
    public List<WebMerchant> getAllMerchant(HttpServletRequest request) {
        List<WebMerchant> webMerchants = null;
        String token = request.getHeader("X-TOKEN");
        Cache cache = cacheManager.getCache("base.token");
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        try {
            if (value != null ) {
                if (!payload.getUserInfo().getRole().contains("admin")) {
                    throw new BaseException("查询商户信息失败");
                }
                webMerchants = webMerchantMapper.selectAll();
            }
        } catch (Exception e) {
            throw new BaseException("查询商户信息失败");
        }
        return webMerchants;
    }

    /**
     * Admin-only delete by the merchant's non-null fields, expecting exactly one deleted row.
     */
    @Override
    public void deleteMerchant(WebMerchant webMerchant,HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                int cnt = webMerchantMapper.delete(webMerchant);
                if (cnt != 1) {
                    throw new BaseException("删除商户信息失败");
                }
            } else {
                throw new BaseException("删除商户信息失败");
            }
        } catch (Exception e) {
            throw new BaseException("删除商户信息失败");
        }
    }

    /**
     * Admin-only merchant update that can also disable the merchant's user. When a nonzero balance
     * warning value is given, it also rewrites the overdraft on yesterday's balance row,
     * recomputes today's balance and calls the cache-clear address. BaseException is unchecked, so
     * the rewrap in the catch still rolls back this method's database work.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMerchant(WebMerchant webMerchant, HttpServletRequest request) {
        if (!authUserInfo(request).getUserInfo().getRole().contains("admin")) {
            throw new BaseException("修改商户信息失败");
        }
        Integer mercId = webMerchant.getMercId();
        // A non-blank secret key is cut to its first 16 characters. A key shorter than 16 makes
        // substring throw before the try, so that exception reaches the caller unwrapped.
        if (StringUtils.isNotBlank(webMerchant.getSecretKey())){
            webMerchant.setSecretKey(webMerchant.getSecretKey().substring(0, 16));
        }
        try {
            WebUser webUser = new WebUser();
            webUser.setMercId(mercId);
            List<WebUser> user = webUserMapper.select(webUser);
            // The user is changed only when exactly one user belongs to the merchant. Its state
            // "0" is written only if the merchant's new stateCd is also "0".
            if (user.size() == 1) {
                user.get(0).setState("0");
            }
            String state = webMerchant.getStateCd();
            if ("0".equals(state) && user.size() == 1) {
                webUserMapper.updateByPrimaryKeySelective(user.get(0));
            }
            int updCnt = webMerchantMapper.updateByPrimaryKeySelective(webMerchant);

            if (updCnt != 1) {
                throw new BaseException("修改商户信息失败");
            }
            // The null check and signum together exclude both null and zero, so a warning value of
            // 0 leaves the balances and the remote cache alone.
            if (webMerchant.getBalWarnValue() != null && webMerchant.getBalWarnValue().signum() != 0) {
                DatasvsMerchbal dm = new DatasvsMerchbal();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar=new GregorianCalendar();
                calendar.setTime(new Date());
                // Yesterday is computed with Calendar and converted to a java.sql.Date through its
                // yyyy-MM-dd text, which drops the time of day.
                calendar.add(Calendar.DATE,-1);
                dm.setDataDt(java.sql.Date.valueOf(df.format(calendar.getTime())));
                dm.setMercId(mercId);
                List<DatasvsMerchbal> datasvsMerchbalList = datasvsMerchbalMapper.select(dm);
                // If yesterday has no balance row, one is created with a zero balance and the new
                // overdraft. Otherwise only the overdraft of the first row found is updated.
                if(datasvsMerchbalList.size() == 0){
                    dm.setBalAmt(new BigDecimal(0));
                    dm.setOverdraftAmt(webMerchant.getBalWarnValue());
                    datasvsMerchbalMapper.insert(dm);
                } else {
                    dm.setOverdraftAmt(webMerchant.getBalWarnValue());
                    dm.setId(datasvsMerchbalList.get(0).getId());
                    datasvsMerchbalMapper.updateByPrimaryKeySelective(dm);
                }
                DatasvsMerchbal merchbal = new DatasvsMerchbal();
                merchbal.setMercId(mercId);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                merchbal.setDataDt(sdf.parse(sdf.format(new Date())));
                // Today's row is deleted so that merchantBalByDayTast can insert a freshly
                // computed one for this merchant; its return count is only logged.
                datasvsMerchbalMapper.delete(merchbal);
                int insCnt = datasvsMerchbalMapper.merchantBalByDayTast(mercId.longValue());
                // The cache-clear result is only logged. An exception from the call is caught
                // below like any other.
                String result = HttpRequest.doRequest("", clearCacheUrl + "?id=" + mercId);
                logger.info("重新计算当前商户余额+ insCnt={} mercId = {} 清除缓存结果 ={}", insCnt, webMerchant.getMercId(), result);
            }
        } catch (Exception e) {
            logger.info("修改商户信息失败" + e);
            throw new BaseException("修改商户信息失败");
        }
    }
    /**
     * Lets a merchant edit its own record. The header token must equal the cached token exactly,
     * with no fallback to the database. Non-admins may only update the merchant linked to their
     * user row, which is found with the user id as primary key.
     */
    @Override
    public void updateIndexMerchant(WebMerchant webMerchant, HttpServletRequest request) {
        String token = request.getHeader("X-TOKEN");
        Cache cache = cacheManager.getCache("base.token");
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        try {
            if (value == null || !token.equals(value.get())) {
                throw new BaseException("修改商户信息失败");
            }
            if (!payload.getUserInfo().getRole().contains("admin")
                    && !Objects.equals(webMerchant.getMercId(), webUserMapper.selectByPrimaryKey(payload.getUserInfo().getId()).getMercId())) {
                throw new BaseException("修改商户信息失败");
            }
            int updCnt = webMerchantMapper.updateByPrimaryKeySelective(webMerchant);
            if (updCnt != 1) {
                throw new BaseException("修改商户信息失败");
            }
        } catch (Exception e) {
            throw new BaseException("修改商户信息失败");
        }
    }

    /**
     * Admin-only insert of a merchant message, stamped with the current time as createAt.
     */
    @Override
    public void putUserMessage(HttpServletRequest request, WebMercMessage webMercMessage) {
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                webMercMessage.setCreateAt(new Date());
                int insCnt = webMercMessageMapper.insert(webMercMessage);
                if (insCnt != 1) {
                    throw new BaseException("新增商户信息失败");
                }
            } else {
                throw new BaseException("新增商户信息失败");
            }
        } catch (Exception e) {
            throw new BaseException("新增商户信息失败");
        }
    }

    /**
     * Fills two map entries. webMerchantBills holds the last six months for the caller's user id,
     * and balAmt holds the balance for the merchant id carried in the token payload.
     */
    @Override
    public Map<String, Object> getMeachantBill(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        List<WebMerchantBill> webMerchantBills = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            webMerchantBills = webMerchantBillMapper.selectLastSixMonths(payload.getUserInfo().getId());
            map.put("webMerchantBills",webMerchantBills);
            Integer balAmt = webMerchantBillMapper.selectMerchantBalance(payload.getUserInfo().getMercId());
            map.put("balAmt",balAmt);
        } catch (Exception e) {
            throw new BaseException("查询充值流水日志失败");
        }
        return map;
    }

    /**
     * Requires only that a token is cached for the user id; it does not compare that token with
     * the header or check the role. It returns the given merchant's bills in descending month
     * order plus its balance, or an empty map when no token is cached.
     */
    @Override
    public Map<String, Object> getAllPayFlow(HttpServletRequest request, Integer mercId) {
        List<WebMerchantBill> webMerchantBills = null;
        Map<String, Object> map = new HashMap<>();
        String token = request.getHeader("X-TOKEN");
        Cache cache = cacheManager.getCache("base.token");
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        try {
            if (value != null) {
                Example example = new Example(WebMerchantBill.class);
                Example.Criteria criteria = example.createCriteria();
                criteria.andEqualTo("mercId", mercId);
                example.setOrderByClause(" `month` desc ");
                webMerchantBills = webMerchantBillMapper.selectByExample(example);
                map.put("webMerchantBills", webMerchantBills);
                Integer balAmt = webMerchantBillMapper.selectMerchantBalance(mercId);
                map.put("balAmt", balAmt);
            }
        } catch (Exception e) {
            logger.error(e+"=============================");
            throw new BaseException("查询商户信息失败");
        }
        return map;
    }

    /**
     * Admin-only manual paging. The count query and the page query receive the same search text,
     * and the PageBean carries the current page, total count, page size and rows.
     */
    @Override
    public PageBean queryProductPage(HttpServletRequest request, Integer pageSize, Integer curpage, String searchCriteria) {
        PageBean pageBean = new PageBean();
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("获取产品分页失败--无权限");
            }
            // The offset is zero-based: page 3 with page size 10 skips 20 rows. A null page or
            // size causes a NullPointerException, which becomes the generic failure.
            int firstResult = (curpage - 1) * pageSize;
            int count = webProductMapper.queryProductCount(searchCriteria);
            List<WebProduct> list = webProductMapper.queryProductListPage(firstResult,pageSize,searchCriteria);
            pageBean.setCurPage(curpage);
            pageBean.setCount(count);
            pageBean.setPageSize(pageSize);
            pageBean.setData(list);

        } catch (Exception e) {
            throw new BaseException("获取产品分页失败");
        }
        return pageBean;
    }

    /**
     * Same paging scheme as queryProductPage, applied to product categories.
     */
    @Override
    public PageBean queryProductCategoryPage(HttpServletRequest request, Integer pageSize, Integer curpage, String searchCriteria) {
        PageBean pageBean = new PageBean();
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("获取产品分类分页失败--无权限");
            }
            int firstResult = (curpage - 1) * pageSize;
            int count = webProCatgeMapper.queryProductCategoryCount(searchCriteria);
            List<WebProCatge> list = webProCatgeMapper.queryProductCategoryList(firstResult,pageSize,searchCriteria);
            pageBean.setCurPage(curpage);
            pageBean.setCount(count);
            pageBean.setPageSize(pageSize);
            pageBean.setData(list);
        } catch (Exception e) {
            throw new BaseException("获取产品分类分页失败");
        }
        return pageBean;
    }

    /**
     * Same paging scheme, filtering merchant-product links by merchant name and product name and
     * returning raw maps.
     */
    @Override
    public PageBean getAllMercProduct(HttpServletRequest request, Integer pageSize, Integer curpage, String searchMercName, String searchProdName) {
        PageBean pageBean = new PageBean();
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("获取产品分类分页失败--无权限");
            }
            int firstResult = (curpage - 1) * pageSize;
            int count = webMerchantProductMapper.queryMerchantProductCount(searchMercName,searchProdName);
            List<Map> list = webMerchantProductMapper.queryMerchantProductList(firstResult,pageSize,searchMercName,searchProdName);
            pageBean.setCurPage(curpage);
            pageBean.setCount(count);
            pageBean.setPageSize(pageSize);
            pageBean.setData(list);
        } catch (Exception e) {
            throw new BaseException("获取产品分类分页失败");
        }
        return pageBean;
    }

    /**
     * Admin-only selective update of a merchant-product link, stamped with updateAt. When useState
     * is "1" and the merchant has a contact e-mail, an activation mail is rendered from the
     * htmlEmail.ftl template. Nothing here is wrapped in a try, so mapper and mail exceptions,
     * including the declared IOException and MessagingException, reach the caller directly.
     */
    @Override
    public void updateMerchantProduct(WebMerchantProduct wmp,HttpServletRequest request) throws IOException, MessagingException {
        Payload<UserInfo> payload = authUserInfo(request);
        if(payload.getUserInfo().getRole().contains("admin")) {
            wmp.setUpdateAt(new Date());
            webMerchantProductMapper.updateByPrimaryKeySelective(wmp);
            Integer mercId = wmp.getMercId();
            WebMerchant merchant = new WebMerchant();
            merchant.setMercId(mercId);
            // The merchant is looked up by wmp.getMercId(), so the caller must send mercId even
            // though the update goes by primary key. A missing merchant makes the getLinkmanEmail
            // call throw.
            merchant = webMerchantMapper.selectOne(merchant);
            String email = merchant.getLinkmanEmail();
            if(wmp.getUseState() != null && wmp.getUseState().equals("1") && email != null) {
                WebProduct webProduct = new WebProduct();
                webProduct.setPcode(wmp.getPcode());
                webProduct = webProductMapper.selectOne(webProduct); {
                    // The template receives the merchant id, the product name found by pcode, the
                    // product code, the merchant's secret key and the test count; numbers are
                    // turned into strings by concatenation.
                    Map<String, String> map = new HashMap<>();
                    map.put("mercId", mercId + "");
                    map.put("productName", webProduct.getName());
                    map.put("prodCd", wmp.getPcode());
                    map.put("secretKey", merchant.getSecretKey());
                    map.put("testCnt", wmp.getTestCnt() + "");
                    mailService.sendEmailMailTo(email, map, "htmlEmail.ftl");
                }
            }
        }else {
            throw new BaseException("修改商户产品失败-无权限");
        }
    }

    /**
     * Returns the mapper's recent recharge-log rows for the caller's merchant, found through the
     * user row.
     */
    @Override
    public List<WebChargeAccountLog> selectChargeAccount(HttpServletRequest request) {
        List<WebChargeAccountLog> logList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            Integer userId = payload.getUserInfo().getId();
            WebUser user = new WebUser();
            user.setUserId(userId);
            WebUser webUser = webUserMapper.selectOne(user);
            logList = webChargeAccountLogMapper.selectTopAccountLog(webUser.getMercId());
        }catch (Exception e){
            throw new BaseException("查询充值流水日志失败");
        }
        return logList;
    }

    /**
     * Admin-only paged recharge logs joined with company names, using the same offset formula as
     * the other paged methods.
     */
    @Override
    public PageBean selectAllChargeAccount(HttpServletRequest request,Integer pageSize, Integer curpage, String searchCriteria) {
        List<Map> logList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        PageBean pageBean = new PageBean();
        try{
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("查询充值流水日志失败");
            }
            int firstResult = (curpage - 1) * pageSize;
            int count = webChargeAccountLogMapper.selectCountWebChargeAccountLog(searchCriteria);
            logList = webChargeAccountLogMapper.selectAccountLogAndCompanyName(firstResult,pageSize,searchCriteria);
            pageBean.setCurPage(curpage);
            pageBean.setCount(count);
            pageBean.setPageSize(pageSize);
            pageBean.setData(logList);
        }catch (Exception e){
            throw new BaseException("查询充值流水日志失败");
        }
        return pageBean;
    }

    /**
     * Returns recent messages for the caller's merchant. Any failure is rethrown with HTTP status
     * BAD_REQUEST set on the exception.
     */
    @Override
    public List<WebMercMessage> selectUserMessage(HttpServletRequest request) {
        List<WebMercMessage> webMercMessageList = null;
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            Integer userId = payload.getUserInfo().getId();
            WebUser user = new WebUser();
            user.setUserId(userId);
            WebUser webUser = webUserMapper.selectOne(user);
            webMercMessageList = webMercMessageMapper.selectTopMessage(webUser.getMercId());
        } catch (Exception e) {
            throw new BaseException("查询失败").setCode(HttpStatus.BAD_REQUEST);
        }
        return webMercMessageList;
    }

    /**
     * In one transaction, creates a merchant and links the calling user to it with state "2". The
     * only token check is that some token is cached for the user id. ipList starts as the text of
     * an empty JSON array.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void insertMerchant(WebMerchant merchant,HttpServletRequest request) {
        String token = request.getHeader("X-TOKEN");
        Cache cache = cacheManager.getCache("base.token");
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        try {
            if(value == null) {
                logger.error("插入商户信息失败,用户未登录");
                throw new BaseException("插入商户信息失败- -用户未登录");
            }
            merchant.setIpList("[]");
            webMerchantMapper.insert(merchant);
            WebUser webUser = new WebUser();
            // getMercId is read after the insert, so this step relies on the mapper filling the
            // generated key into the entity. The user update then sets only mercId and state on
            // the caller's row.
            webUser.setMercId(merchant.getMercId());
            webUser.setUserId(payload.getUserInfo().getId());
            webUser.setState("2");
            webUserMapper.updateByPrimaryKeySelective(webUser);
        } catch (Exception e) {
            logger.error("插入商户信息失败" + e);
            throw new BaseException("插入商户信息失败");
        }
    }

    /**
     * Validates the X-TOKEN header and returns its payload. The JWT is parsed with the configured
     * public key. The cached token for the user id is used if present; otherwise the token-table
     * row is loaded, and then deleted if expired or put in the cache if not. The header token must
     * then equal the stored token exactly, and every failure here carries HTTP status
     * NOT_IMPLEMENTED.
     */
    private Payload<UserInfo> authUserInfo(HttpServletRequest request) {
        String token = request.getHeader("X-TOKEN");
        // Parsing happens before any cache lookup, so a header that fails JWT parsing fails inside
        // JwtUtils rather than with the messages below.
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache cache = cacheManager.getCache("base.token");
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        WebToken sqlTokenInfo = null;
        Integer userId = payload.getUserInfo().getId();
        if(value == null){
            WebToken webToken = new WebToken();
            webToken.setOwnerId(userId);
            sqlTokenInfo = webTokenMapper.selectOne(webToken);
            if(sqlTokenInfo == null) {
                logger.info("token不存在");
                throw new BaseException("token不存在").setCode(HttpStatus.NOT_IMPLEMENTED);
            }else if(sqlTokenInfo.getExpireTime().before(new Date())) {
                webTokenMapper.delete(sqlTokenInfo);
                logger.info("token过期");
                throw new BaseException("token已过期").setCode(HttpStatus.NOT_IMPLEMENTED);
            }else {
                // Filling the cache here lets later calls skip the table. The comparison below
                // still uses the database token, because value was read before the put.
                cache.put(userId,sqlTokenInfo.getToken());
            }
        }
        // A cached token is compared as is; on a cache miss, the row's token is used instead. Any
        // other valid JWT for the same user, such as one issued before the stored token, fails
        // here.
        if(!token.equals(value != null ? value.get() : sqlTokenInfo.getToken())) {
            logger.info("token无效1");
            throw new BaseException("token无效").setCode(HttpStatus.NOT_IMPLEMENTED);
        }
        return payload;
    }

    /**
     * Mails the given content to the given address when a token is cached for the user id. The
     * header token is not compared, and no role is required.
     */
    @Override
    public void sendSecretKeyToMail(HttpServletRequest request,String email, String content) {
        String token = request.getHeader("X-TOKEN");
        Cache cache = cacheManager.getCache("base.token");
        Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
        Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
        try {
            if(value == null) {
                throw new BaseException("发送邮件失败");
            }else {
                mailService.sendMailTo(email,content);
            }
        }catch (Exception e) {
            throw new BaseException("发送邮件失败");
        }
    }

    /**
     * Admin-only recharge in one transaction. It makes sure yesterday's balance row for the
     * merchant exists, inserts the recharge log, and then has merchBalServices reset the
     * merchant's balance.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void insertChargeAccountLog(HttpServletRequest request, WebChargeAccountLog charge) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                DatasvsMerchbal dm = new DatasvsMerchbal();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar=new GregorianCalendar();
                calendar.setTime(new Date());
                // Yesterday's date at day precision, built the same way as in updateMerchant.
                calendar.add(Calendar.DATE,-1);
                dm.setDataDt(java.sql.Date.valueOf(df.format(calendar.getTime())));
                dm.setMercId(charge.getMercId());
                Integer count = 0;
                int yesterdayBalRows = datasvsMerchbalMapper.select(dm).size();
                // A zero-balance row for yesterday is inserted only when none exists; an existing
                // row is left untouched.
                if(yesterdayBalRows == 0){
                    dm.setBalAmt(new BigDecimal(0));
                    count = datasvsMerchbalMapper.insert(dm);
                }
                int cnt = webChargeAccountLogMapper.insert(charge);
                if(cnt == 0) {
                    throw new BaseException("充值失败");
                }
                // charge.getMercId().longValue() requires a non-null merchant id. Any failure at
                // this point is caught and rewrapped, which rolls back the inserts above.
                merchBalServices.resetMercBal(charge.getMercId().longValue());
            }else {
                throw new BaseException("充值失败");
            }
        }catch (Exception e){
            throw new BaseException("充值失败");
        }
    }

    /**
     * Admin-only selective update of a recharge log; zero changed rows is reported as failure.
     */
    @Override
    public void updateChargeAccountLog(HttpServletRequest request, WebChargeAccountLog charge) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = webChargeAccountLogMapper.updateByPrimaryKeySelective(charge);
                if(cnt == 0) {
                    throw new BaseException("修改充值失败");
                }
            }else {
                throw new BaseException("修改充值失败");
            }
        }catch (Exception e){
            throw new BaseException("修改充值失败");
        }
    }

    /**
     * Admin-only insert of a distribution parameter; zero inserted rows is reported as failure.
     */
    @Override
    public void insertProDistPara(HttpServletRequest request, DatasvsDistributePara pro) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = datasvsDistributeParaMapper.insert(pro);
                if(cnt == 0) {
                    throw new BaseException("新增失败");
                }
            }else {
                throw new BaseException("新增失败");
            }
        }catch (Exception e){
            throw new BaseException("新增失败");
        }
    }

    /**
     * Admin-only selective update of one distribution parameter; zero changed rows is reported as
     * failure.
     */
    @Override
    public void updateProDistPara(HttpServletRequest request, DatasvsDistributePara pro) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = datasvsDistributeParaMapper.updateByPrimaryKeySelective(pro);
                if(cnt == 0) {
                    throw new BaseException("修改失败");
                }
            }else {
                throw new BaseException("修改失败");
            }
        }catch (Exception e){
            throw new BaseException("修改失败");
        }
    }

    /**
     * Admin-only batch of selective updates in one transaction; the summed row count must equal
     * the number of items.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateProDistParaValue(HttpServletRequest request, List<DatasvsDistributePara> pro) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int count = 0;
                for(int i = 0; i < pro.size(); i++) {
                    count +=datasvsDistributeParaMapper.updateByPrimaryKeySelective(pro.get(i));
                }
                // With three items where one id matches nothing, count is 2, so the exception is
                // thrown and the two successful updates are rolled back. An empty list gives 0
                // equal to 0 and succeeds.
                if(count != pro.size()) {
                    throw new BaseException("修改失败");
                }
            }else {
                throw new BaseException("修改失败");
            }
        }catch (Exception e){
            throw new BaseException("修改失败");
        }
    }

    /**
     * Admin-only paged distribution parameters with no search filter; the count and the page come
     * from separate queries.
     */
    @Override
    public PageBean selectAllProDistPara(HttpServletRequest request, Integer pageSize, Integer curpage) {
        PageBean pageBean = new PageBean();
        Payload<UserInfo> payload = authUserInfo(request);
        try {
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("获取产品分布分页信息失败--无权限");
            }
            int firstResult = (curpage - 1) * pageSize;
            int count = datasvsDistributeParaMapper.queryProDistParaCount();
            List<DatasvsDistributePara> list = datasvsDistributeParaMapper.queryProDistParaList(firstResult,pageSize);
            pageBean.setCurPage(curpage);
            pageBean.setCount(count);
            pageBean.setPageSize(pageSize);
            pageBean.setData(list);
        } catch (Exception e) {
            throw new BaseException("获取产品分布分页信息失败");
        }
        return pageBean;
    }

    /**
     * Admin-only listing of all suppliers; a non-admin call throws, and the catch rewraps it with
     * the same message.
     */
    @Override
    public List<DatasvsSupplier> selectAllSupplier(HttpServletRequest request) {
        Payload<UserInfo> payload = authUserInfo(request);
        List<DatasvsSupplier> list = new ArrayList<>();
        try {
            if(!payload.getUserInfo().getRole().contains("admin")) {
                throw new BaseException("查询失败");
            }
            list = datasvsSupplierMapper.selectAll();
        }catch (Exception e) {
            throw new BaseException("查询失败");
        }
        return list;
    }

    /**
     * Admin-only merchant insert of the entity exactly as given, unlike insertMerchant, which also
     * sets ipList and links the caller's user.
     */
    @Override
    public void insertMerchantBack(HttpServletRequest request, WebMerchant merchant) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = webMerchantMapper.insert(merchant);
                if(cnt == 0) {
                    throw new BaseException("新增商户/供应商失败");
                }
            }else {
                throw new BaseException("新增商户/供应商失败");
            }
        }catch (Exception e){
            throw new BaseException("新增商户/供应商失败");
        }
    }

    /**
     * Admin-only supplier insert; zero inserted rows is reported as failure.
     */
    @Override
    public void insertSupplier(HttpServletRequest request, DatasvsSupplier supplier) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = datasvsSupplierMapper.insert(supplier);
                if(cnt == 0) {
                    throw new BaseException("新增服务失败");
                }
            }else {
                throw new BaseException("新增服务失败");
            }
        }catch (Exception e){
            throw new BaseException("新增服务失败");
        }
    }

    /**
     * Admin-only article insert; zero inserted rows is reported as failure.
     */
    @Override
    public void insertArticle(HttpServletRequest request, WebArticle article) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = webArticleMapper.insert(article);
                if(cnt == 0) {
                    throw new BaseException("新增文章失败");
                }
            }else {
                throw new BaseException("新增文章失败");
            }
        }catch (Exception e){
            throw new BaseException("新增文章失败");
        }
    }

    /**
     * Admin-only selective supplier update; zero changed rows is reported as failure.
     */
    @Override
    public void updateSupplier(HttpServletRequest request, DatasvsSupplier supplier) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = datasvsSupplierMapper.updateByPrimaryKeySelective(supplier);
                if(cnt == 0) {
                    throw new BaseException("修改服务失败");
                }
            }else {
                throw new BaseException("修改服务失败");
            }
        }catch (Exception e){
            throw new BaseException("修改服务失败");
        }
    }

    /**
     * Admin-only selective article update; zero changed rows is reported as failure.
     */
    @Override
    public void updateArticle(HttpServletRequest request, WebArticle article) {
        Payload<UserInfo> payload = authUserInfo(request);
        try{
            if (payload.getUserInfo().getRole().contains("admin") ) {
                int cnt = webArticleMapper.updateByPrimaryKeySelective(article);
                if(cnt == 0) {
                    throw new BaseException("修改文章失败");
                }
            }else {
                throw new BaseException("修改文章失败");
            }
        }catch (Exception e){
            throw new BaseException("修改文章失败");
        }
    }


    /**
     * Admin-only paged merchant list using PageHelper. An empty search text counts as none;
     * otherwise companyName is matched with LIKE around the text. Non-admin callers get an empty
     * PageBean rather than an error.
     */
    @Override
    public PageBean<WebMerchant> selectAllMerchantPage(HttpServletRequest request,Integer pageSize,Integer curpage,String queryName)
    {
        Payload<UserInfo> payload = authUserInfo(request);
        PageBean<WebMerchant> pg = new PageBean<>();
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                List<WebMerchant> list = new ArrayList<>();

                if ("".equals(queryName)) {
                    queryName = null;
                }
                WebMerchant webMerchant = new WebMerchant();
                // PageHelper.startPage applies paging to the next query on this thread, so no
                // other mapper call may come between this line and the select. The Page object
                // receives the total and page numbers once that query runs.
                Page<WebMerchant> page = PageHelper.startPage(curpage, pageSize);
                if (queryName != null) {
                    webMerchant.setCompanyName(queryName);
                    Example example = new Example(WebMerchant.class);
                    Example.Criteria criteria = example.createCriteria();
                    criteria.andLike("companyName","%" + queryName + "%");
                    list=webMerchantMapper.selectByExample(example);
                } else {
                    list=webMerchantMapper.selectAll();
                }
                pg.setTotalPage(page.getPages());
                pg.setCurPage(page.getPageNum());
                pg.setCount((int) page.getTotal());
                pg.setData(list);
                pg.setPageSize(pageSize);
            }
        } catch (Exception e) {
                throw new BaseException("修改服务失败");
        }
        return pg;
    }

    /**
     * Admin-only paged article list, newest createdAt first, filtered by equality on the given
     * state. Title is matched with LIKE when given, and articleType by equality unless it is empty
     * or the literal 全部.
     */
    @Override
    public PageBean<WebArticle> selectAllArticlePage(HttpServletRequest request,Integer pageSize,Integer curpage,String queryName,String queryType,String state)
    {
        Payload<UserInfo> payload = authUserInfo(request);
        PageBean<WebArticle> pg = new PageBean<>();
        try {
            if (payload.getUserInfo().getRole().contains("admin")) {
                List<WebArticle> list = new ArrayList<>();
                if("".equals(queryName)){
                    queryName = null;
                }
                if("".equals(queryType)){
                    queryType = null;
                }
                WebArticle webArticle = new WebArticle();
                // startPage must directly precede selectByExample. Building the Example in between
                // runs no query, so the paging still applies to the select.
                Page<WebArticle> page = PageHelper.startPage(curpage,pageSize);
                Example example = new Example(WebArticle.class);
                example.orderBy("createdAt").desc();
                Example.Criteria criteria = example.createCriteria();
                criteria.andEqualTo("state",state);
                if(queryName != null) {
                    webArticle.setTitle(queryName);
                    criteria.andLike("title","%" + queryName + "%");
                }
                if(queryType != null && !"全部".equals(queryType)){
                    webArticle.setArticleType(queryType);
                    criteria.andEqualTo("articleType",queryType);
                }
                list=webArticleMapper.selectByExample(example);
                pg.setTotalPage(page.getPages());
                pg.setCurPage(page.getPageNum());
                pg.setCount((int) page.getTotal());
                pg.setData(list);
                pg.setPageSize(pageSize);
            }
        } catch (Exception e) {
            throw new BaseException("查询文章失败");
        }
        return pg;
    }

    /**
     * Public paged article list limited to state "1" and a fixed pushAddress substring, ordered
     * pinned first and then newest. setTop "1" limits the list to pinned articles, and an empty
     * type means all types.
     */
    @Override
    public PageBean<WebArticle> selectIndexArticle(Integer pageSize, Integer curpage, String type,String setTop) {
        PageBean<WebArticle> pg = new PageBean<>();
        List<WebArticle> list = new ArrayList<>();
        Page<WebArticle> page = PageHelper.startPage(curpage,pageSize);
        Example example = new Example(WebArticle.class);
        example.orderBy("setTop").desc().orderBy("createdAt").desc();
        Example.Criteria criteria = example.createCriteria();
        criteria.andLike("pushAddress","%天知官网%");
        criteria.andEqualTo("state","1");
        if("1".equals(setTop)){
            criteria.andEqualTo("setTop","1");
        }
        // Only the empty string turns off the type filter; any other value, 全部 included, is
        // matched exactly.
        if(!"".equals(type)){
            criteria.andEqualTo("articleType",type);
        }
        try{
            list = webArticleMapper.selectByExample(example);
        }catch (Exception e){
            throw new BaseException("查询失败");
        }
        // The page figures come from the Page started above, which PageHelper filled during
        // selectByExample.
        pg.setTotalPage(page.getPages());
        pg.setCurPage(page.getPageNum());
        pg.setCount((int) page.getTotal());
        pg.setData(list);
        pg.setPageSize(pageSize);
        return pg;
    }

    /**
     * Public lookup by numeric id. A non-numeric id makes parseInt throw, which is rethrown as the
     * generic query failure, and a missing article comes back as null.
     */
    @Override
    public WebArticle selectIndexArticleOne(String id) {
        WebArticle webArticle = new WebArticle();
        try{
            webArticle = webArticleMapper.selectByPrimaryKey(Integer.parseInt(id));
        }catch (Exception e){
            throw new BaseException("查询失败");
        }
        return webArticle;
    }

    /**
     * Admin-only paged balance rows, optionally filtered by date text, where an empty string means
     * no date filter. Non-admin callers get an empty PageBean.
     */
    @Override
    public PageBean queryMerchantBal(HttpServletRequest request,Integer pageSize, Integer curpage, String date) {
        Payload<UserInfo> payload = authUserInfo(request);
        PageBean pageBean = new PageBean();
        try {
            if(payload.getUserInfo().getRole().contains("admin")) {
                System.out.println("====="+date);
                if("".equals(date)){
                    date = null;
                }
                int firstResult = (curpage - 1) * pageSize;
                // This mapper takes the page size before the offset, the reverse order of the
                // other paged mappers in this class.
                List list =  datasvsMerchbalMapper.queryMerchantBal(pageSize,firstResult,date);
                pageBean.setCurPage(curpage);
                pageBean.setPageSize(pageSize);
                pageBean.setCount(datasvsMerchbalMapper.queryCount(date));
                pageBean.setData(list);
            }
        }catch (Exception e){
            throw new BaseException("查询失败");
        }
        return pageBean;
    }

    /**
     * Public paged article list, newest first, limited to published articles of type 合作机会 whose
     * pushAddress contains a fixed substring. The request parameter is not read.
     */
    @Override
    public PageBean queryCooperateChance(HttpServletRequest request, Integer pageSize, Integer curpage) {
        PageBean<WebArticle> pg = new PageBean<>();
        List<WebArticle> list = new ArrayList<>();
        Page<WebArticle> page = PageHelper.startPage(curpage,pageSize);
        Example example = new Example(WebArticle.class);
        example.orderBy("createdAt").desc();
        Example.Criteria criteria = example.createCriteria();
        criteria.andLike("pushAddress","%参考消息%");
        criteria.andEqualTo("articleType","合作机会");
        criteria.andEqualTo("state","1");
        try{
            list = webArticleMapper.selectByExample(example);
        }catch (Exception e){
            throw new BaseException("查询失败");
        }
        pg.setTotalPage(page.getPages());
        pg.setCurPage(page.getPageNum());
        pg.setCount((int) page.getTotal());
        pg.setData(list);
        pg.setPageSize(pageSize);
        return pg;
    }


    /**
     * Prints 19 SQL insert statements to standard output, one for each i from 12 to 30. Each adds
     * a merchant-product row for a fixed merchant id, with product code "PC00" followed by i, such
     * as PC0012.
     */
    public static void main(String[] args) {
        for(int i = 12;i<=30;i++){
            String s = "insert into `t_web_merchant_prod`( `pcode` , `pversion` , `merc_id` , `fee_type` , `stand_fee` , `test_cnt` , `free_cnt` , `deal_fee` , `use_state` )values(\n" +
                    "'PC00"+i+"', 'v1.0', 10094, 'CD', 100, 1, 1,100,1\n"+
                    ");\n";
            System.out.println(s);

        }
    }
}
