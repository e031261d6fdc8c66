/*
 * Issues and checks image captchas through the Spring cache named base.captcha. captcha writes the
 * image to the response and stores the generated text joined with the caller's random token.
 * validate rebuilds that key from the user's input and the same token, so both calls must receive
 * matching random values.
 */
package com.quariren.service.impl;

import com.quariren.common.utils.RandCodeImageUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;

@Service
public class CaptchaService {


    //log句柄
    private static final Logger logger = LoggerFactory.getLogger(CaptchaService.class);
    @Autowired
    CacheManager cacheManager;
    /**
     * 验证码接口
     * @param response
     */
    public void captcha(HttpServletResponse response,String random){
        String text =null;
        try {
            text = RandCodeImageUtils.generateImage(response);
            //用base.captcha 容器来存储验证信息
            Cache cache = cacheManager.getCache("base.captcha");

            // Key and value are the same string; for example, text "ab3k" with random "77" stores
            // "ab3k77" under "ab3k77".
            cache.put(text+random, text+random);
        } catch (IOException e) {
            logger.info("验证码初始化失败");
        }
    }
    /**
     * 验证验证码
     * @param
     */
    public boolean validate(String verifycode,String random) {
        // Input is lowercased before the lookup, and a null verifycode throws here. On a match the
        // entry is evicted, so each captcha passes at most once.
        String key = verifycode.toLowerCase()+random;
        Cache cache = cacheManager.getCache("base.captcha");
        Cache.ValueWrapper value = cache.get(key);
        if(value!=null&&key.equals(value.get())){
            cache.evict(key);
            return true;
        }else {
            logger.info("验证码无效");
            return false;
        }
    }

}
