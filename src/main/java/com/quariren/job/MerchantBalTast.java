/*
 * Cron-triggered jobs hand merchant balance, billing, statistics and mail work to
 * MerchBalServices, logging when each finishes. The cron fields are second, minute, hour, day,
 * month and weekday. The daily jobs run at 01:00, 01:05, 01:30 and 02:30, and one job runs only at
 * noon on 27 May. sendMail has no schedule and runs only when called.
 */
package com.quariren.job;

import com.quariren.service.impl.schedule.MerchBalServices;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class MerchantBalTast {


    @Autowired
    private MerchBalServices merchBalServices;

    private static final Logger logger= LoggerFactory.getLogger(MerchantBalTast.class);


    /**
     * Fires at 01:30:00 every day.
     */
    @Scheduled(cron = "0 30 01 * * ? ")//每天01.30统计商户余额关联账单
    public void taskMerchantBal() {

           merchBalServices.resetMercBal(null);
        logger.info("商户每日余额计算完成");

    }

    @Scheduled(cron = "0 30 02 * * ? ")//每天02.30统计商户每日服务费账单
    public void taskMerchantBill() {

            merchBalServices.updMerchantBill();
        logger.info("商户月账单，每日计算");


    }

    /**
     * MessagingException is logged and swallowed here, unlike in the scheduled methods below,
     * which declare it.
     */
    public void sendMail(){
        try {
            logger.info("发送账单统计邮件------");
            merchBalServices.testSendMail();//发送邮件说明每天商户扣款收益情况
        } catch (MessagingException e) {

            logger.error("发送账单统计邮件失败", e);
        }
    }

   @Scheduled(cron = "0 0 01 * * ? ")
    public void taskCountMerchant() throws MessagingException {

       logger.info("发送账单统计邮件");
       // The calls run in order, so a MessagingException from queryBalance or any count call skips
       // the remaining counts.
       merchBalServices.queryBalance();
      merchBalServices.countMerchantTimes(null);//跑所有商户
        merchBalServices.countMerchantTimes(10076L);
        merchBalServices.countMerchantTimes(10080L);

    }

    /**
     * 统计指定商户信息
     */
    @Scheduled(cron = "0 00 12 27 5 ? ")
    public void taskCountMerchantOnce() throws MessagingException {

        // The cron has no year field, so this fires at 12:00:00 on 27 May of every year, not once.
        logger.info("发送账单统计邮件");
        merchBalServices.queryBalance();
        merchBalServices.countMerchantTimes(null);//跑所有商户
        merchBalServices.countMerchantTimes(10071L);
        merchBalServices.countMerchantTimes(10001L);
        merchBalServices.countMerchantTimes(10065L);
    }


    /**
     * Fires at 01:05:00 daily, five minutes after taskCountMerchant starts.
     */
    @Scheduled(cron = "0 5 1 * * ? ")//每天统计商户调用信息
    public void taskCountMerchantInvokeInfo() {

        logger.info("统计调用信息");
        merchBalServices.countMerchantInvokeInfo();

    }

}
