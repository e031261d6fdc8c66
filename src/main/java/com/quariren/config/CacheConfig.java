/*
 * Registers a Spring cache manager holding six named Caffeine caches. Each cache holds at most
 * 100000 entries, and each entry expires a fixed time after it is written. The SMS and captcha
 * lifetimes are read in minutes, and the token lifetime in seconds, from system properties. The
 * other three caches use fixed lifetimes in seconds. The public name constants are the keys
 * callers use to reach each cache.
 */
package com.quariren.config;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CachingConfigurerSupport;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.support.SimpleCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig extends CachingConfigurerSupport {
    public final static String SMS_CACHE = "base.sms";
    public final static String CAPTCHA_CACHE = "base.captcha";
    public final static String TOKEN_CACHE = "base.token";
    public final static String COMMON_CACHE = "base.common.cache";
    public final static String WXTOKEN_CACHE = "base.wxtoken";
    public final static String MERC_CACHE = "base.merc";

    /**
     * The "#{null}" default leaves these fields null when a property is absent. cacheManager()
     * unboxes them into expireAfterWrite's long argument, so all three properties must be set for
     * the bean to be built.
     */
    @Value("${system.sms.expire.time: #{null}}")
    private Integer smsExpireTime;

    @Value("${system.captcha.expire.time: #{null}}")
    private Integer captchaExpireTime;

    @Value("${system.token.expire.time: #{null}}")
    private Integer tokenExpireTime;

    @Bean
    public CacheManager cacheManager() {
        SimpleCacheManager cacheManager = new SimpleCacheManager();

        CaffeineCache smsCache = new CaffeineCache(SMS_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(smsExpireTime, TimeUnit.MINUTES).build());
        CaffeineCache captchaCache = new CaffeineCache(CAPTCHA_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(captchaExpireTime, TimeUnit.MINUTES)
                        .build());
        // Unlike the SMS and captcha values, the token property counts seconds: 1800 gives a
        // 30-minute lifetime.
        CaffeineCache tokenCache = new CaffeineCache(TOKEN_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(tokenExpireTime, TimeUnit.SECONDS).build());
        CaffeineCache wxtokenCache = new CaffeineCache(WXTOKEN_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(30, TimeUnit.SECONDS).build());
        CaffeineCache commonCache = new CaffeineCache(COMMON_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(180, TimeUnit.SECONDS).build());
        CaffeineCache mercCache = new CaffeineCache(MERC_CACHE,
                Caffeine.newBuilder().maximumSize(100000).expireAfterWrite(360, TimeUnit.SECONDS).build());

        // SimpleCacheManager resolves only the caches registered here, so a cache name not in this
        // list gets no cache from this manager.
        cacheManager.setCaches(
                Arrays.asList(captchaCache, tokenCache, commonCache, smsCache, wxtokenCache, mercCache));
        return cacheManager;
    }
}
