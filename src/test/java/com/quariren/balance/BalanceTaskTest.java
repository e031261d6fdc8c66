/*
 * Drives the scheduled bean's balance, bill, count and invoke-info tasks directly and calls the
 * refresh and download routes. Results are checked in the balance, bill and invoke-info tables, in
 * mails captured by greenMail and in the cache-clear log served on port 8082. Helpers insert
 * merchants, one shared product and order-log rows whose create time is a raw SQL expression, so
 * day boundaries follow the database clock through YESTERDAY. Tasks that rewrite every merchant
 * run through sparingOthers, which snapshots the other merchants' rows and puts them back
 * afterwards. Failure tests rename tables so the task SQL fails, and rename them back in finally
 * before asserting.
 */
package com.quariren.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;
import com.quariren.job.MerchantBalTast;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/** Balances, the nightly tasks (run through the scheduled bean's methods) and the usage downloads. */
class BalanceTaskTest extends ApiTestBase {

    /**
     * SQL expression, not a Java date: it is concatenated into statements and evaluated by the
     * database.
     */
    private static final String YESTERDAY = "SUBDATE(CURDATE(),1)";

    /**
     * The scheduled bean is called directly, so each task runs synchronously in the test thread.
     */
    @Autowired
    private MerchantBalTast tasks;

    @Test
    void refreshBalRebuildsTodayAndClearsCache() {
        // The warn value 500 is expected to reappear as today's overdraft_amt.
        merchant(97001, 500);
        // Today's row holding 1 is stale; the refresh deletes it and inserts a new one, which is
        // why the message reports one row cleared and one inserted.
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (97001, 100000, 0, " + YESTERDAY + "), (97001, 1, 0, CURDATE())");
        jdbc.update("INSERT INTO t_web_charge_account_log (merc_id, charge_fee) VALUES (97001, 5000)");
        order(97001, "I7P1", 2000, 1, "NOW() - INTERVAL 1 DAY");

        String msg = (String) post("/nzzndata/web/show/refreshBal", null, "id", "97001").get("message");
        assertTrue(msg.startsWith("清除记录条数：1；插入记录条数：1清除服务缓存结果：") && msg.contains("S000"), msg);
        // Worked: 100000 from yesterday plus the 5000 charge minus the 2000 fee order gives
        // 103000.
        assertEquals(0, new BigDecimal("103000").compareTo(todayBal(97001)));
        assertEquals(0, new BigDecimal("500").compareTo(jdbc.queryForObject(
                "SELECT overdraft_amt FROM t_datasvs_merchbal WHERE merc_id = 97001 AND data_dt = CURDATE()", BigDecimal.class)));
        // The cache stub records each clear, and a single-merchant refresh clears by merchant id.
        assertTrue(cleared().contains("97001"));
        // no balance yesterday: nothing rebuilt, the cache is left alone
        assertEquals("清除记录条数：0；插入记录条数：0清除服务缓存结果：跳过清除", post("/nzzndata/web/show/refreshBal", null, "id", "97999").get("message"));
    }

    /** When the rebuild fails after the delete, today's balance row is kept. */
    @Test
    void refreshBalFailureKeepsTodaysBalance() {
        merchant(97008, 0);
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (97008, 900, 0, " + YESTERDAY + "), (97008, 800, 0, CURDATE())");
        // With the charge table renamed, the rebuild fails after its delete; the rename back sits
        // in finally so later tests still find the table.
        jdbc.execute("RENAME TABLE t_web_charge_account_log TO i16_charge");
        String msg;
        try {
            msg = (String) post("/nzzndata/web/show/refreshBal", null, "id", "97008").get("message");
        } finally {
            jdbc.execute("RENAME TABLE i16_charge TO t_web_charge_account_log");
        }
        assertTrue(msg.startsWith("每日计算商户余额错误"), msg);
        // Today's 800 is still present, so the delete did not survive the failed rebuild.
        assertEquals(0, new BigDecimal("800").compareTo(todayBal(97008)));
    }

    @Test
    void nightlyBalanceRebuildsEveryMerchant() {
        merchant(97002, 0);
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (97002, 7000, 0, " + YESTERDAY + ")");
        order(97002, "I7P1", 1000, 1, "NOW() - INTERVAL 1 DAY");
        // Worked: 7000 yesterday minus the 1000 fee order gives 6000 for today, and the nightly
        // run clears the whole cache rather than one merchant.
        sparingOthers("t_datasvs_merchbal", "data_dt = CURDATE()", 97002, tasks::taskMerchantBal);
        assertEquals(0, new BigDecimal("6000").compareTo(todayBal(97002)));
        assertTrue(cleared().endsWith("all"));
    }

    @Test
    void nightlyBillRebuildsLastMonthsRows() {
        merchant(97003, 0);
        product();
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (97003, 80000, 0, " + YESTERDAY + ")");
        // Stale bill row with a spend of 1, which the nightly run must replace.
        jdbc.update("INSERT INTO t_web_merchant_bill (merc_id, month, spend_amt) VALUES (97003, " + YESTERDAY + ", 1)");
        order(97003, "I7P1", 300, 1, "NOW() - INTERVAL 1 DAY");
        order(97003, "I7P1", 300, 1, "NOW() - INTERVAL 1 DAY");
        // The is_fee 0 order is left out: spend is 300 + 300 = 600 over 2 calls, and total_amt
        // takes yesterday's 80000 balance.
        order(97003, "I7P1", 999, 0, "NOW() - INTERVAL 1 DAY");
        // month() compares only the month number, so the snapshot covers every row whose month
        // number matches yesterday's.
        sparingOthers("t_web_merchant_bill", "month(month) = month(" + YESTERDAY + ")", 97003, tasks::taskMerchantBill);
        // The comparison yields 1 when the rebuilt row's month column equals yesterday's date.
        Map<String, Object> bill = jdbc.queryForMap("SELECT month = " + YESTERDAY + " AS yesterday, total_amt, spend_amt, spend_detail FROM t_web_merchant_bill WHERE merc_id = 97003");
        assertEquals(1L, ((Number) bill.get("yesterday")).longValue());
        assertEquals(0, new BigDecimal("80000").compareTo((BigDecimal) bill.get("total_amt")));
        assertEquals(0, new BigDecimal("600").compareTo((BigDecimal) bill.get("spend_amt")));
        assertEquals("[{\"name\":\"Issue7 Product\",\"cnt\":\"2\",\"amt\":\"600\"}]", bill.get("spend_detail"));
    }

    @Test
    void nightlyTaskFailuresMailOps() throws Exception {
        // Both tables are renamed in one statement; the tasks are called without assertThrows
        // because they report their failures by mail to ops.
        jdbc.execute("RENAME TABLE t_datasvs_merchbal TO i7_merchbal, t_web_merchant_bill TO i7_bill");
        try {
            tasks.taskMerchantBal();
            tasks.taskMerchantBill();
        } finally {
            jdbc.execute("RENAME TABLE i7_merchbal TO t_datasvs_merchbal, i7_bill TO t_web_merchant_bill");
        }
        List<String> subjects = new ArrayList<>();
        for (MimeMessage m : mailsTo("ops@localhost")) {
            subjects.add(m.getSubject());
        }
        assertTrue(subjects.contains("余额初始化异常"), subjects.toString());
        assertTrue(subjects.contains("月账单每日生成月账单错误 >>>>>>>>{} "), subjects.toString());
    }

    @Test
    void dailyCountMailsSummaryAndListedMerchants() throws Exception {
        merchant(10076, 0);
        product();
        // Merchant 10080 gets a user row with an email but no merchant row or orders, and the test
        // expects no mail to it.
        jdbc.update("INSERT INTO t_web_user (user_name, email, merc_id) VALUES ('u10076', 'm10076@localhost', 10076), ('u10080', 'm10080@localhost', 10080)");
        order(10076, "I7P1", 150, 1, "NOW() - INTERVAL 1 DAY");
        order(10076, "I7P1", 150, 1, "NOW() - INTERVAL 1 DAY");
        tasks.taskCountMerchant();
        // Two paid calls of 150 sum to 300, which the mail shows as 3.0, the total divided by 100.
        assertTrue(mailText("count@localhost").contains("<td>Issue7 Co 10076</td><td>Issue7 Product</td><td>2</td><td>3.0</td>"));
        assertTrue(mailText("m10076@localhost").contains("调用总次数: 2 </th><th>调用总价: 3.0"));
        assertTrue(mailsTo("m10080@localhost").isEmpty());
    }

    /** Known limit: queryIspCount uses MySQL's "->", so a listed merchant with a balance yesterday stops the run. */
    @Test
    void yearlyCountStopsAtIspCountOnMariaDb() throws Exception {
        merchant(10071, 0);
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (10071, 12345, 0, " + YESTERDAY + ")");
        jdbc.update("INSERT INTO t_web_user (user_name, email, merc_id) VALUES ('u10071', 'm10071@localhost', 10071)");
        // The task throws, yet the summary mail with the balance 12345 shown as 123.45 has already
        // gone out and the merchant's own mail has not.
        assertThrows(DataAccessException.class, tasks::taskCountMerchantOnce);
        assertTrue(mailText("count@localhost").contains("公司名称:Issue7 Co 10071,当前余额: 123.45"));
        assertTrue(mailsTo("m10071@localhost").isEmpty());
    }

    @Test
    void nightlyInvokeInfoCountsYesterdaysSupplierCalls() {
        jdbc.update("INSERT INTO t_datasvs_supplier (supp_id, serve_prd, serve_name) VALUES (9701, 'I7S1', 'Issue7 Supplier')");
        // Rows in states R0000 and 00 are counted, while F999 and today's row are not: fee 150 +
        // 300 = 450 over 2 calls.
        jdbc.update("INSERT INTO t_datasvs_supplier_log (supp_id, serve_cd, state, fee_amt, data_dt) VALUES "
                + "(9701, 'I7S1', 'R0000', 150, " + YESTERDAY + "), (9701, 'I7S1', '00', 300, " + YESTERDAY + "), "
                + "(9701, 'I7S1', 'F999', 1000, " + YESTERDAY + "), (9701, 'I7S1', 'R0000', 70, CURDATE())");
        tasks.taskCountMerchantInvokeInfo();
        Map<String, Object> info = jdbc.queryForMap("SELECT supp_id, fee_amt, time_amt, data_dt = " + YESTERDAY + " AS yesterday FROM t_datasvs_merchant_invoke_info WHERE serve_name = 'Issue7 Supplier'");
        assertEquals(9701, ((Number) info.get("supp_id")).intValue());
        assertEquals(450L, ((Number) info.get("fee_amt")).longValue());
        assertEquals(2, ((Number) info.get("time_amt")).intValue());
        assertEquals(1L, ((Number) info.get("yesterday")).longValue());
    }

    @Test
    void supplierUsageDownload() throws Exception {
        // The download filters on startTime and endTime in slash form; the stored 450 comes back
        // as 4.5 and the date as a text cell with a time.
        jdbc.update("INSERT INTO t_datasvs_merchant_invoke_info (supp_id, serve_name, fee_amt, time_amt, data_dt) VALUES (9702, 'Issue7 Export', 450, 3, '2020-02-02')");
        Sheet sheet = download("/nzzndata/web/download/supplierInvokeInfo?startTime=2020/02/02&endTime=2020/02/02");
        assertEquals("供应商编号", sheet.getRow(0).getCell(1).getStringCellValue());
        Row row = sheet.getRow(1);
        assertEquals(9702, (int) row.getCell(1).getNumericCellValue());
        assertEquals("Issue7 Export", row.getCell(2).getStringCellValue());
        assertEquals(4.5, row.getCell(3).getNumericCellValue());
        assertEquals(3, (int) row.getCell(4).getNumericCellValue());
        assertEquals("2020-02-02 00:00:00", row.getCell(5).getStringCellValue());
    }

    @Test
    void merchantUsageDownload() throws Exception {
        merchant(97007, 0);
        product();
        // Two paid orders of 250 and one unpaid give a count of 2 and 500, and the sheet has only
        // a header and this one row.
        order(97007, "I7P1", 250, 1, "'2020-03-03 10:00:00'");
        order(97007, "I7P1", 250, 1, "'2020-03-03 11:00:00'");
        order(97007, "I7P1", 250, 0, "'2020-03-03 12:00:00'");
        Sheet sheet = download("/nzzndata/web/download/merchantInvokeInfo?startTime=2020/03/03&endTime=2020/03/03");
        assertEquals(2, sheet.getPhysicalNumberOfRows());
        Row row = sheet.getRow(1);
        assertEquals("2020-03-03", row.getCell(0).getStringCellValue());
        assertEquals("Issue7 Co 97007", row.getCell(1).getStringCellValue());
        assertEquals("Issue7 Product", row.getCell(2).getStringCellValue());
        assertEquals(2, (int) row.getCell(3).getNumericCellValue());
        assertEquals(500, (int) row.getCell(4).getNumericCellValue());
    }

    /** Downloads at the same time each get their own file. */
    @Test
    void usageDownloadsAtOnceKeepTheirOwnFiles() throws Exception {
        // Forty alternating downloads on two threads; each header cell must match its own route,
        // which would fail if two downloads shared one file. Future.get rethrows any failure from
        // a download.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> heads = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            String path = i % 2 == 0 ? "supplierInvokeInfo?startTime=2020/02/02&endTime=2020/02/02" : "merchantInvokeInfo?startTime=2020/03/03&endTime=2020/03/03";
            heads.add(pool.submit(() -> download("/nzzndata/web/download/" + path).getRow(0).getCell(1).getStringCellValue()));
        }
        for (int i = 0; i < heads.size(); i++) {
            assertEquals(i % 2 == 0 ? "供应商编号" : "公司名称", heads.get(i).get());
        }
        pool.shutdown();
    }

    private void product() {
        // Insert-if-absent lets several tests call this without duplicating the product code.
        jdbc.update("INSERT INTO t_web_product (pcode, name) SELECT 'I7P1', 'Issue7 Product' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM t_web_product WHERE pcode = 'I7P1')");
    }

    private void merchant(int mercId, int warn) {
        // The company name pattern with the id is what mails and downloads are matched against.
        jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name, bal_warn_value) VALUES (?, ?, ?)", mercId, "Issue7 Co " + mercId, warn);
    }

    private void order(int mercId, String prodCd, int fee, int isFee, String createAt) {
        // createAt is concatenated as SQL, so callers pass a quoted literal or an expression, and
        // UUID() gives each row its own request sequence id.
        jdbc.update("INSERT INTO t_datasvs_order_log (merc_id, req_seq_id, prod_cd, fee, is_fee, create_at) VALUES (?, UUID(), ?, ?, ?, " + createAt + ")",
                mercId, prodCd, fee, isFee);
    }

    /**
     * Throws when the merchant has no row dated today.
     */
    private BigDecimal todayBal(int mercId) {
        return jdbc.queryForObject("SELECT bal_amt FROM t_datasvs_merchbal WHERE merc_id = ? AND data_dt = CURDATE()", BigDecimal.class, mercId);
    }

    private String cleared() {
        // Body of the cache stub's log of cleared keys, trimmed for endsWith checks.
        return rest.getForObject("http://127.0.0.1:8082/antifraud/cache/cleared", String.class).trim();
    }

    /** Runs a task that rewrites every merchant's rows, then puts back the other merchants' rows it touched. */
    private void sparingOthers(String table, String where, int mercId, Runnable task) {
        // Every row of the other merchants matching the condition is snapshotted before the task,
        // and afterwards the task's rows for them are deleted and the snapshot reinserted, so only
        // mercId keeps the task's output.
        String others = " FROM " + table + " WHERE " + where + " AND merc_id <> " + mercId;
        List<Map<String, Object>> kept = jdbc.queryForList("SELECT *" + others);
        task.run();
        jdbc.update("DELETE" + others);
        // SimpleJdbcInsert maps each row map's column names back onto the table.
        kept.forEach(row -> new SimpleJdbcInsert(jdbc).withTableName(table).execute(row));
    }

    private Sheet download(String path) throws Exception {
        // HSSFWorkbook reads the older binary .xls format that these downloads return.
        byte[] xls = rest.getForObject(path, byte[].class);
        return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
    }

    private static List<MimeMessage> mailsTo(String address) throws Exception {
        List<MimeMessage> found = new ArrayList<>();
        // Only exact matches on To recipients count; Cc recipients are not checked.
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            for (javax.mail.Address a : m.getRecipients(Message.RecipientType.TO)) {
                if (a.toString().equals(address)) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    /** The text of the newest mail to the address. */
    private static String mailText(String address) throws Exception {
        List<MimeMessage> mails = mailsTo(address);
        // Fails the test when no mail reached the address.
        assertFalse(mails.isEmpty(), "no mail to " + address);
        return text(mails.get(mails.size() - 1));
    }

    /**
     * Walks multipart content recursively and joins each part's text in order.
     */
    private static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (!(content instanceof Multipart)) {
            return String.valueOf(content);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((Multipart) content).getCount(); i++) {
            sb.append(text(((Multipart) content).getBodyPart(i)));
        }
        return sb.toString();
    }
}
