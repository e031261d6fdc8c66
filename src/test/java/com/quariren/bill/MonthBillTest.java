/*
 * Checks the monthly bill routes on t_datasvs_month_bill against fixture data inserted once for
 * the class: two merchants with product prices, and order-log rows in a fixed past month and in
 * the current month. The per-class lifecycle lets the non-static @BeforeAll set the admin token
 * and the rows that every test shares. Tests that rebuild or delete bill rows therefore affect
 * each other, and each relies on billUpdate or billUpdateCur to regenerate what it reads. Read
 * routes go through message with the admin token, and bill rows are read straight from the table
 * to compare counts and fees.
 */
package com.quariren.bill;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** Monthly bills from order-log rows: merchant A (mail set) and B (no mail), June 2024 and this month. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MonthBillTest extends ApiTestBase {

    /**
     * Merchant ids used for every fixture row and lookup.
     */
    static final int A = 960001, B = 960002;
    /**
     * YearMonth.toString gives the year-month form stored in y_month and passed as the month
     * parameter.
     */
    static final String CUR = YearMonth.now().toString(), BILL = "/nzzndata/web/show/";
    String admin;

    @BeforeAll
    void data() {
        admin = userToken("13960000001", 1, null, "[\"admin\"]");
        // Merchant B has no charge email, which is why sending B's bill later returns an error
        // message.
        jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name, charge_email) VALUES (?, 'BillCo A', 'bill-a@test.local'), (?, 'BillCo B', NULL)", A, B);
        // Prices: A pays 150 for PA0011 and 200 for PE0051, and B pays 100 for PA0011.
        jdbc.update("INSERT INTO t_web_merchant_prod (merc_id, pcode, deal_fee) VALUES (?, 'PA0011', 150), (?, 'PE0051', 200), (?, 'PA0011', 100)", A, A, B);
        String log = "INSERT INTO t_datasvs_order_log (merc_id, prod_cd, fee, is_fee, create_at) VALUES (?, ?, ?, ?, ";
        // Three past-month calls, two paid at 150 and one unpaid with fee 0: total 3, valid 2,
        // valid fee 300.
        for (int isFee : new int[] {1, 1, 0}) {
            jdbc.update(log + "'2024-06-03 10:00:00')", A, "PA0011", isFee * 150, isFee);
        }
        // Current month for A: PA0011 has 2 paid calls (300), PE0051 has 1 paid and 1 unpaid
        // (200), so A's actual total is 500; B has one paid call of 100.
        jdbc.update(log + "NOW())", A, "PA0011", 150, 1);
        jdbc.update(log + "NOW())", A, "PA0011", 150, 1);
        jdbc.update(log + "NOW())", A, "PE0051", 200, 1);
        jdbc.update(log + "NOW())", A, "PE0051", 0, 0);
        jdbc.update(log + "NOW())", B, "PA0011", 100, 1);
    }

    Map<String, Object> bill(int merc, String month, String prod) {
        // queryForMap throws unless exactly one bill row matches.
        return jdbc.queryForMap("SELECT * FROM t_datasvs_month_bill WHERE merc_id = ? AND y_month = ? AND prod_code = ?", merc, month, prod);
    }

    Object message(String route) {
        // Admin GET of a bill route, returning only its message field.
        return get(BILL + route, admin).get("message");
    }

    @Test
    void billUpdateRebuildsAllMonthsAndKeepsAdjustments() {
        // The rebuild is called without a token and still answers ok.
        assertEquals("ok", rest.getForObject(BILL + "billUpdate", String.class));
        Map<String, Object> june = bill(A, "2024-06", "PA0011");
        assertEquals(Arrays.asList(3, 2, 300, 150, 300, "BillCo A"), Arrays.asList(june.get("total_count"),
                june.get("valid_count"), june.get("valid_fee"), june.get("single_price"), june.get("actual_fee"), june.get("merc_name")));
        // updateAdjustCount: adjust fee = count x price, actual = valid + adjust; kept by the next rebuild
        assertEquals("ok", message("updateAdjustCount?id=" + june.get("id") + "&newCount=2"));
        // A second rebuild must keep the adjustment made just before it.
        assertEquals("ok", rest.getForObject(BILL + "billUpdate", String.class));
        june = bill(A, "2024-06", "PA0011");
        // Worked: adjust count 2 times single price 150 gives 300, and actual is valid 300 +
        // adjust 300 = 600.
        assertEquals(Arrays.asList(2, 300, 600), Arrays.asList(june.get("adjust_count"), june.get("adjust_fee"), june.get("actual_fee")));
    }

    @Test
    void updateAdjustCountErrors() {
        // A missing newCount gives the parameter error; an unknown id gives the not-found message.
        assertEquals("参数错误", message("updateAdjustCount?id=1"));
        assertEquals("找不到对应账单", message("updateAdjustCount?id=99999999&newCount=1"));
    }

    @Test
    void billUpdateCurRebuildsThisMonth() {
        // With A's rows gone, only the current month is rebuilt, hence 2 products for this month
        // and none for other months.
        jdbc.update("DELETE FROM t_datasvs_month_bill WHERE merc_id = ?", A);
        assertEquals("ok", rest.getForObject(BILL + "billUpdateCur", String.class));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM t_datasvs_month_bill WHERE merc_id = ? AND y_month = ?", Integer.class, A, CUR));
        Map<String, Object> pe = bill(A, CUR, "PE0051");
        assertEquals(Arrays.asList(2, 1, 200), Arrays.asList(pe.get("total_count"), pe.get("valid_count"), pe.get("valid_fee")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM t_datasvs_month_bill WHERE merc_id = ? AND y_month <> ?", Integer.class, A, CUR));
    }

    @Test
    void merchantSeesOnlyOwnMergedBills() {
        // Merchant B's token asks for A's bills, but every row returned is B's, so the merchant
        // filter comes from the token, not the parameter.
        String merchant = userToken("13960000002", 4, B, "[\"user\"]");
        List<Map<String, Object>> list = (List<Map<String, Object>>) get(BILL + "billList?mercId=" + A, merchant).get("message");
        assertTrue(!list.isEmpty() && list.stream().allMatch(m -> m.get("mercId").equals(B)));
        // The admin's merged view gives one entry with both products and 300 + 200 = 500 actual.
        list = (List<Map<String, Object>>) message("billList?mercId=" + A + "&month=" + CUR);
        assertEquals(1, list.size());
        assertEquals(2, ((List<?>) list.get(0).get("products")).size());
        assertEquals(500, list.get(0).get("actualTotalFee"));
    }

    @Test
    void monthDetailIsOneZeroFilledRowPerDay() {
        // One row per day of the 30-day month; day 3 holds the calls, with 150 and 300 shown as
        // 1.5 and 3.0, and other days are filled with zeros.
        List<Map<String, Object>> days = (List<Map<String, Object>>) message("monthDetail?mercId=" + A + "&month=2024-06&prodCode=PA0011");
        assertEquals(30, days.size());
        Map<String, Object> third = days.get(2);
        assertEquals(Arrays.asList("2024-06-03", 3, 2, 1.5, 3.0), Arrays.asList(third.get("billDate"),
                third.get("totalCount"), third.get("validCount"), third.get("singlePrice"), third.get("validFee")));
        assertEquals(0, days.get(3).get("totalCount"));
        assertEquals("参数错误", message("monthDetail?mercId=" + A + "&month=2024-06"));
    }

    @Test
    void ackBillAndTicketSetStatuses() {
        // Regenerates this month's rows, since another test may have deleted them.
        rest.getForObject(BILL + "billUpdateCur", String.class);
        Object id = bill(B, CUR, "PA0011").get("id");
        assertEquals("ok", message("ackBill?ids=" + id));
        // An unknown id in the list does not stop the known one being marked.
        assertEquals("ok", message("ackTicket?ids=" + id + ",99999999"));
        Map<String, Object> row = bill(B, CUR, "PA0011");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(row.get("ack_status"), row.get("ticket_status")));
        assertEquals("参数错误", message("ackBill?ids="));
    }

    @Test
    void billIntroCountsRateFeeAndName() {
        // Over the past month: 3 calls, 2 successes, so the rate is 2/3 and starts with 66.66.
        Map<?, ?> intro = (Map<?, ?>) message("billIntro?mercId=" + A + "&dateStart=2024-06-01&dateEnd=2024-06-30");
        assertEquals(Arrays.asList(3, 2, "300分", "BillCo A"), Arrays.asList(intro.get("totalCount"),
                intro.get("successCount"), intro.get("totalFee"), intro.get("companyName")));
        assertTrue(((String) intro.get("rate")).startsWith("66.66"));
    }

    @Test
    void sendBillMailsWorkbookAndMarksSent() throws Exception {
        assertEquals("ok", message("sendBill?mercId=" + A + "&month=" + CUR));
        // The last mail whose first recipient is A's charge email is taken; the workbook is the
        // second body part.
        MimeMessage mail = Arrays.stream(greenMail.getReceivedMessages()).filter(m -> {
            try {
                return "bill-a@test.local".equals(m.getAllRecipients()[0].toString());
            } catch (Exception e) {
                return false;
            }
        }).reduce((a, b) -> b).orElseThrow();
        Part attachment = ((MimeMultipart) mail.getContent()).getBodyPart(1);
        try (XSSFWorkbook book = new XSSFWorkbook(attachment.getInputStream())) {
            assertEquals(3, book.getNumberOfSheets());
            // The summary cell shows A's 500 total as 5.0, and the detail sheet has one row per
            // day plus a header.
            assertEquals(5.0, book.getSheet("对账汇总表").getRow(4).getCell(7).getNumericCellValue());
            XSSFSheet detail = book.getSheet("对账明细表-人企雇佣关系核验");
            assertEquals(YearMonth.now().lengthOfMonth() + 1, detail.getPhysicalNumberOfRows());
        }
        // A successful send marks the bill row as sent.
        assertEquals(1, bill(A, CUR, "PE0051").get("send_status"));
        assertEquals("商户邮箱未设置", message("sendBill?mercId=" + B + "&month=" + CUR));
        assertEquals("商户不存在", message("sendBill?mercId=99999999&month=" + CUR));
        assertEquals("列表为空", message("sendBill?mercId=" + A + "&month=2023-01"));
        assertEquals("参数错误", message("sendBill?mercId=" + A));
    }

    @Test
    void billDownloadStreamsSummaryWorkbook() throws Exception {
        // The download needs the admin token and streams a one-sheet workbook titled with the
        // company name and month.
        ResponseEntity<byte[]> file = rest.exchange(BILL + "billDownload?mercId=" + A + "&month=" + CUR,
                HttpMethod.GET, new HttpEntity<>(headers(admin)), byte[].class);
        try (XSSFWorkbook book = new XSSFWorkbook(new java.io.ByteArrayInputStream(file.getBody()))) {
            assertEquals(1, book.getNumberOfSheets());
            XSSFSheet sheet = book.getSheetAt(0);
            assertArrayEquals(new Object[] {"BillCo A" + CUR + "账单", 5.0},
                    new Object[] {sheet.getRow(0).getCell(0).getStringCellValue(), sheet.getRow(4).getCell(7).getNumericCellValue()});
        }
    }
}
