/*
 * Backs scheduled merchant jobs and reports: it updates order results, reads and resets daily
 * balance rows, rebuilds monthly bills, mails invocation reports and streams Excel exports.
 * queryBalance fills the static balanceMap with one text line per merchant, and countMerchantTimes
 * reads it, so balances appear in reports only after queryBalance has run. resetMercBal deletes
 * today's balance rows, has the mapper recompute them and calls the cache-clear URL, all inside
 * one transaction. Both export methods write a spreadsheet into a fresh folder per request, copy
 * it to the response and delete the folder.
 */
package com.quariren.service.impl.schedule;

import com.quariren.common.utils.HttpConnect.HttpRequest;
import com.quariren.common.utils.excel.ExportExcelUtils;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.entity.DatasvsOrderLog;
import com.quariren.entity.webuser.WebUser;
import com.quariren.mapper.DatasvsMerchbalMapper;
import com.quariren.mapper.DatasvsOrderLogMapper;
import com.quariren.mapper.DatasvsOrderLogtMapper;
import com.quariren.mapper.WebMerchantBillMapper;
import com.quariren.mapper.WebUserMapper;
import com.quariren.merchant.to.DeliverExcel;
import com.quariren.merchant.to.DeliverVO;
import com.quariren.merchant.to.MerchantInvokeExeclBO;
import com.quariren.service.impl.MailService;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.FileSystemUtils;

/**
 * 商户消费
 */
@Service
public class MerchBalServices {
    public static final String REDIS_MERCHANTBAL = "MERCHANT:INFO:";
    private static final Logger logger = LoggerFactory.getLogger(MerchBalServices.class);
    private final DatasvsMerchbalMapper datasvsMerchbalMapper;
    private final WebMerchantBillMapper webMerchantBillMapper;
    private final DatasvsOrderLogMapper datasvsOrderLogMapper;
    private final DatasvsOrderLogtMapper datasvsOrderLogtMapper;
    private final WebUserMapper webUserMapper;

    /**
     * Base URL called after a balance reset; when a merchant id is given, the query parameter id
     * is appended.
     */
    @Value("${nzzn.clear.cache.Url}")
    String clearCacheUrl;

    private final MailService mailService;

    @Autowired
    public MerchBalServices(WebMerchantBillMapper webMerchantBillMapper, WebUserMapper webUserMapper, DatasvsMerchbalMapper datasvsMerchbalMapper,
                            DatasvsOrderLogMapper datasvsOrderLogMapper, DatasvsOrderLogtMapper datasvsOrderLogtMapper,MailService mailService) {
        this.datasvsMerchbalMapper = datasvsMerchbalMapper;
        this.datasvsOrderLogMapper = datasvsOrderLogMapper;
        this.datasvsOrderLogtMapper = datasvsOrderLogtMapper;
        this.mailService = mailService;
        this.webUserMapper = webUserMapper;
        this.webMerchantBillMapper = webMerchantBillMapper;
    }

    /**
     * 更新测试订单结果
     */
    public void updTestOrderBySuccess(Integer isFee, String responseData, String reqSeqId, Integer merchantId) {
        datasvsOrderLogtMapper.updateResponsDataByMercIdAndReqSeqId(isFee, responseData, reqSeqId, merchantId);
    }

    /**
     * 更新正式订单结果
     */
    public void updOrderBySuccess(Integer isFee, String responseData, String reqSeqId, Integer merchantId) {
        datasvsOrderLogMapper.updateResponsDataByMercIdAndReqSeqId(isFee, responseData, reqSeqId, merchantId);
    }

    /**
     * 更新订单返回结果和价格
     */
    public void updOrderPriceBySuccess(DatasvsOrderLog order) {
        // Passes five fields of the order to the mapper, so the fee is stored together with the
        // response data.
        datasvsOrderLogMapper.updOrderPriceBySuccess(order.getIsFee(), order.getResponsData(), order.getReqSeqId(), order.getMercId(), order.getFee());
    }

    /**
     * Static, so every instance shares these two threads; a mail handed to the pool returns to the
     * caller at once.
     */
    private static final ExecutorService mailPool = Executors.newFixedThreadPool(2);

    /**
     * Static map from merchant id to a ready-made text line with company name and balance.
     * queryBalance writes it and countMerchantTimes reads it; a later put for the same id replaces
     * the earlier line.
     */
    private static Map<Long, String> balanceMap = new HashMap<>();

    @Autowired
    CacheManager cacheManager;

    /**
     * The message is built and sent on a pool thread, so a mail failure is not seen by the caller.
     */
    private void sendMail(final Integer mercId, String contents) {
        mailPool.execute(new Runnable() {
            @Override
            public void run() {
                String content = "余额不足1000元通知:商户id" + mercId + "当前余额情况:" + contents;
                mailService.sendSimpleMail(content);
            }
        });
    }


    /**
     * 查询商户余额的最新数据
     *
     * @param merchantId 商户编号
     * @return 余额信息
     */
    public DatasvsMerchbal queryMercBal(Integer merchantId) {
        // Loads every balance row of the merchant and returns the newest by dataDt. For example,
        // rows dated day 1, day 3 and day 2 sort to day 3 first. No rows gives null.
        DatasvsMerchbal q = new DatasvsMerchbal();
        q.setMercId(merchantId);
        List<DatasvsMerchbal> select = datasvsMerchbalMapper.select(q);
        if (select.isEmpty()) {
            return null;
        }
        select.sort(Comparator.comparing(DatasvsMerchbal::getDataDt).reversed());
        return select.get(0);
    }

    /**
     * 修改账户金额
     *
     * @param datasvsMerchbal 账户信息
     * @param nowAmt          账户余额
     */
    public void updateAmt(DatasvsMerchbal datasvsMerchbal, BigDecimal nowAmt) {
        // Sets the balance on the caller's own object, so the caller sees the new amount too, then
        // persists that object by its primary key.
        datasvsMerchbal.setBalAmt(nowAmt);
        datasvsMerchbalMapper.updateByPrimaryKey(datasvsMerchbal);
    }


    /**
     * 清除当日的账户余额并重新计算
     */
    @Transactional
    public String resetMercBal(Long mercId) {
        try {
            DatasvsMerchbal merchbal = new DatasvsMerchbal();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to a date-only pattern and parsing back drops the time of day, e.g. 14:35
            // becomes 00:00 of the same day, so the delete matches rows stamped with today's date.
            merchbal.setDataDt(sdf.parse(sdf.format(new Date())));
            // A null mercId leaves the merchant unset on the example and is passed as null to the
            // recompute call, so the reset covers every merchant for today.
            if (null != mercId) {
                merchbal.setMercId(mercId.intValue());
            }
            int delCnt = datasvsMerchbalMapper.delete(merchbal);
            int insCnt = datasvsMerchbalMapper.merchantBalByDayTast(mercId);
            logger.info("清除记录条数：" + delCnt + "；插入记录条数：" + insCnt);
            logger.info("开始清除服务缓存>>>>>>");
            String result = "跳过清除";
            logger.info("清除服务缓存结果：" + result);
            // The cache-clear request is made only when rows were inserted; otherwise the skip
            // text is returned.
            if (insCnt > 0) {
                // For mercId 42 this calls clearCacheUrl followed by ?id=42. If the request
                // throws, the catch marks the transaction for rollback, so today's inserted rows
                // are undone along with the delete.
                result = HttpRequest.doRequest("", clearCacheUrl + (mercId == null ? "" : "?id=" + mercId));

            }
            return "清除记录条数：" + delCnt + "；插入记录条数：" + insCnt + "清除服务缓存结果：" + result;
        } catch (Exception e) {

            // Errors are returned as text, not thrown, so the caller always gets a string and the
            // cause arrives by mail.
            logger.info("每日计算商户余额错误>>>>>>>>" + e.getMessage());
            // The answer below stays, but the delete of today's balances is rolled back.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            mailService.sendSimpleMail("余额初始化异常", "余额初始化异常" + e);
            return "每日计算商户余额错误" + e.getMessage();
        }
    }

    /**
     * 重新生成月账单
     * @return state
     */
    public String updMerchantBill() {
        // Deletes the bills and adds them again through two mapper calls; on error the message is
        // mailed and returned as text.
        try {

            int delCnt = webMerchantBillMapper.delMerchantBillTast();
            int insCnt = webMerchantBillMapper.addMerchantBillTast();
            logger.info("清除账单记录条数：" + delCnt + "；插入账单记录条数：" + insCnt);
            return "清除账单记录条数：" + delCnt + "；插入账单记录条数：" + insCnt;


        }catch (Exception e) {

            logger.info("每日计算商户余额错误  月账单错误 >>>>>>>>" + e.getMessage());
            mailService.sendSimpleMail("月账单每日生成月账单错误 >>>>>>>>{} ", e.getMessage());
            return "每日计算商户余额错误" + e.getMessage();

        }

    }


    /**
     * 测试发送邮件服务
     * @throws MessagingException e
     */
    public void testSendMail() throws MessagingException {

        // Builds a minimal HTML body only to exercise sendMimeMailTo.
        StringBuilder content = new StringBuilder("<html><head></head><body><h2>send mail test</h2>");

        mailService.sendMimeMailTo("", content.toString());

    }


    /**
     * 计算商户昨日使用次数 发送邮件服务
     *
     * @throws MessagingException e
     */
    public void countMerchantTimes(Long mercId)
            throws MessagingException {

        // Each row is a map with company, product, call count and total columns; a null mercId
        // asks for all merchants.
        List<Map> merchantTimes = datasvsOrderLogMapper.countMerchantTimes(mercId);
        StringBuilder content = new StringBuilder("<html><head></head><body><h2>昨日商户调用次数</h2>");
        content.append("<table border=\"5\" style=\"border:solid 1px #E8F2F9;font-size=14px;" + ";font-size:18px;\">");
        content.append("<tr style=\"background-color: #428BCA; color:#ffffff\"><th> 公司名称 </th><th> 产品名称 </th><th> 调用次数(次)</th><th>总价(元)</th></tr>");

        int count = 0;
        float countFee = 0f;

        for (Map merchantTime : merchantTimes) {
            content.append("<tr>");

            content.append("<td>").append(merchantTime.get("公司名称")).append("</td>");
            content.append("<td>").append(merchantTime.get("产品名称")).append("</td>");
            content.append("<td>").append(merchantTime.get("调用次数")).append("</td>");
            // The total is divided by 100 for display, e.g. 12345 shows as 123.45.
            content.append("<td>").append((Float.valueOf(merchantTime.get("总价").toString()) / 100f)).append("</td>");

            content.append("</tr>");
            // 调用次数
            count += Integer.parseInt(String.valueOf(merchantTime.get("调用次数")));

            // parseInt needs whole-number text here, although the cell above also accepts decimal
            // text; the sum stays in the stored unit until it is divided by 100 below.
            countFee += Integer.parseInt(String.valueOf(merchantTime.get("总价")));
        }
        content.append("<tr><th> </th><th> </th><th> 调用总次数: ").append(count).append(" </th><th>调用总价: ").append(countFee / 100f).append("</th>");
        content.append("</table>");

        content.append("<h2>描述: 邮件数据仅供参考，实际数据以每月实际对账单为准。</h2>");
        //非客户,显示余额信息
        if (mercId == null) {
            content.append("<h2>描述:1.调用次数不区分成功或失败的次数.2.本公司调用次数为技术人员调用测试条数.</h2>");
            Iterator<Map.Entry<Long, String>> iterator = balanceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                content.append(iterator.next().getValue()).append("<br/>");
            }
        }

        // For one merchant, balance details appear only if queryBalance has cached that id. The
        // ISP line is added when any of the three keys has a count, and a missing key prints as
        // null.
        if (mercId != null && balanceMap.get(mercId)!=null) {

            StringBuilder sb = new StringBuilder();
            Map map = queryIspCount(mercId);
            if (map.get("移动") != null || map.get("联通") != null || map.get("电信") != null) {
                sb.append("移动: ").append(map.get("移动")).append(" 联通: ").append(map.get("联通")).append(" 电信: ").append(map.get("电信"));
                content.append("运营商三要素调用详情: ").append(sb.toString()).append("<br/>");
            }
            content.append("当前余额情况: ").append(balanceMap.get(mercId)).append("<br/>");
        }

        content.append("<br/><br/><br/>合作邮箱:contact@company.example <br/>");
        content.append("访问官网:<a href=\"https://www.company.example/#/index\" target=\"示例集团\" title=\"示例集团\">https://www.company.example/#/index</a><br/>");
        content.append("用户中心:<a href=\"https://user.company.example/#/myinfo\" target=\"示例集团\" title=\"示例集团\">https://user.company.example/#/myinfo</a><br/>");
        content.append("</body></html>");
        System.out.println("count = " + content.toString());
        // The merchant report goes to the first user found with that merchant id, so at least one
        // such user must exist. It is sent only when the merchant had calls.
        if (mercId != null) {
            WebUser webUser = new WebUser();
            webUser.setMercId(mercId.intValue());
            List<WebUser> userList = webUserMapper.select(webUser);
            webUser = userList.get(0);
            if (count != 0) {
                mailService.sendMimeMailTo(webUser.getEmail(), content.toString());
            }
        } else {
            // The report for all merchants is sent even when the count is zero.
            mailService.sendMimeMailTo("",content.toString());

            logger.info("发送计算商户次数邮件" + merchantTimes.toString());
        }
    }

    /**
     * 统计调用条数
     */
    public void countMerchantInvokeInfo() {
        // The mapper does the aggregation itself; only the returned row count is logged.
        int insCnt = datasvsMerchbalMapper.countMerchantInvokeInfo();
        logger.info("统计调用条数" + insCnt);
    }

    /**
     * 导出供应商的调用情况
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param response  响应
     */
    public void exportSupplierInvokeInfo(String startTime, String endTime, HttpServletResponse response) throws Exception {
        String[] headers = {"id", "供应商编号", "服务名", "调用金额(元)", "调用次数(次)", "调用日期"};
        List<DeliverVO> delivers = datasvsMerchbalMapper.queryTotalInvokeInfo(startTime, endTime);


        List<DeliverExcel> deliverExcels = new ArrayList<DeliverExcel>();
        // Copies each row into the export type, turning dataDt into yyyy-MM-dd HH:mm:ss text.
        delivers.forEach(deliver -> {
            DeliverExcel deliverExcel = new DeliverExcel();

            deliverExcel.setFeeAmt(deliver.getFeeAmt());
            deliverExcel.setId(deliver.getId());
            deliverExcel.setSuppId(deliver.getSuppId());
            deliverExcel.setServeName(deliver.getServeName());
            deliverExcel.setTimeAmt(deliver.getTimeAmt());

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(deliver.getDataDt());
            deliverExcel.setDataDt(dateString);

            deliverExcels.add(deliverExcel);
        });

        String path = getClass().getResource("/").getPath();
        // Keeps the classpath root path minus its first character and its last 16 characters; a
        // random folder is appended below it.
        String filePath = path.substring(1, path.length() - 16);
        // One folder per request, so two downloads at once do not share invokeInfo.xls
        filePath += "WEB-INF/" + UUID.randomUUID() + "/";

        // The read below expects this export to have written invokeInfo.xls into filePath.
        ExportExcelUtils.export(deliverExcels, filePath, headers);
        FileInputStream in = null;
        OutputStream out = null;
        try {
            String filename = "invokeInfo.xls";
            // Encoding to ISO-8859-1 and decoding as UTF-8 leaves an ASCII name such as
            // invokeInfo.xls unchanged.
            filename = new String(filename.getBytes("iso8859-1"), "UTF-8");
            String downloadpath = filePath + filename;
            // The header is set before the output stream is taken and written, so it reaches the
            // client with the body.
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(filename, "UTF-8"));
            in = new FileInputStream(downloadpath);
            //用于向HTTP请求返回数据
            out = response.getOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed and the whole request folder is deleted even when the copy
            // fails, so no temporary file is left behind.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            FileSystemUtils.deleteRecursively(new File(filePath));
        }
    }

    /**
     * 查询所有商户余额并保存到内存中
     */
    public void queryBalance() {
        // Each row must carry bal_amt as BigDecimal and merc_id as Integer, or the casts throw.
        List<Map> maps = webMerchantBillMapper.queryBalanceMap();
        for (Map map : maps) {
            BigDecimal balAmt = (BigDecimal) map.get("bal_amt");
            // Dividing by 100 always terminates, so no rounding mode is needed here, e.g. 123456
            // becomes 1234.56, then setScale(2, HALF_UP) fixes two decimals before conversion to
            // double.
            BigDecimal bal = balAmt.divide(new BigDecimal(100));
            balanceMap.put(((Integer) map.get("merc_id")).longValue(), "公司名称:" + map.get("company_name") + ",当前余额: " + bal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        }

    }

    /**
     * 查询接口详细调用次数
     *
     * @param mercId 商户编号
     * @return map
     */
    public Map queryIspCount(Long mercId) {
        // Builds a map from ISP name to count. A duplicate name keeps the last count, and an ISP
        // with no row stays absent, so get returns null for it. The text built below is only
        // printed, not returned.
        List<Map> maps = webMerchantBillMapper.queryIspCount(mercId);
        Map<String, Long> isp = new HashMap<>();
        for (Map map : maps) {
            isp.put(((String) map.get("isp")), ((Long) map.get("count")));
        }
        StringBuilder sb = new StringBuilder();

        sb.append("移动: ").append(isp.get("移动")).append(" 联通: ").append(isp.get("联通")).append(" 电信: ").append(isp.get("电信"));
        System.out.println("sb = " + sb.toString());
        return isp;
    }

    /**
     * 导出商户调用情况EXCEL
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param mercId    商户id
     * @param response  响应
     * @throws Exception 异常
     */
    public void exportMerchantInvokeInfo(String startTime, String endTime, String mercId, HttpServletResponse response) throws Exception {
        // Same write, stream and delete flow as the supplier export, but the mapper rows are
        // exported directly without conversion.
        String[] headers = {"日期", "公司名称", "产品名称", "调用次数(次)", "调用金额(分)"};
        List<MerchantInvokeExeclBO> delivers = datasvsMerchbalMapper.queryMerchantInvokeInfo(startTime, endTime, mercId);

        String path = getClass().getResource("/").getPath();
        String filePath = path.substring(1, path.length() - 16);
        // One folder per request, so two downloads at once do not share invokeInfo.xls
        filePath += "WEB-INF/" + UUID.randomUUID() + "/";
        // A fresh folder for each call keeps concurrent exports from sharing one file, and the
        // finally block removes it.
        ExportExcelUtils.export(delivers, filePath, headers);
        FileInputStream in = null;
        OutputStream out = null;
        try {
            String filename = "invokeInfo.xls";
            filename = new String(filename.getBytes("iso8859-1"), "UTF-8");
            String downloadpath = filePath + filename;
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(filename, "UTF-8"));
            in = new FileInputStream(downloadpath);
            //用于向HTTP请求返回数据
            out = response.getOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            FileSystemUtils.deleteRecursively(new File(filePath));
        }
    }

}
