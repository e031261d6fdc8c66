/*
 * Loads a public and a private key once at startup from two configured file paths, and holds them
 * with user token and cookie settings for other beans to read. Spring binds the nzzn.jwt
 * properties into the fields and the nested user object, then calls afterPropertiesSet. That
 * method passes the paths to RsaUtils and stores the keys it returns. A failed load is only
 * logged, so the bean still starts and the key getters return null.
 */
package com.quariren.common.utils;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "nzzn.jwt")
public class JwtProperties implements InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(JwtProperties.class);

    @Value("${nzzn.jwt.pubKeyPath:#{null}}")
    private String pubKeyPath;
    @Value("${nzzn.jwt.priKeyPath:#{null}}")
    private String priKeyPath;
    private UserTokenProperties user = new UserTokenProperties();
    // 公钥
    private PublicKey publicKey;

    // 私钥
    private PrivateKey privateKey;

    public UserTokenProperties getUser() {
        return user;
    }

    public void setUser(UserTokenProperties user) {
        this.user = user;
    }

    @Lazy(value = false)
    @Override
    public void afterPropertiesSet() throws Exception {
        try {
            // The public key is read first: if that throws, the private key is never read and both
            // stay null; if only the private key fails, the public key is kept and the private key
            // stays null.
            publicKey =  RsaUtils.getPublicKey(pubKeyPath);
            privateKey =  RsaUtils.getPrivateKey(priKeyPath);
            logger.error("初始化公钥和私钥成功");
        } catch (Exception e) {
            // Catching the exception lets startup go on, so callers of getPublicKey and
            // getPrivateKey get null instead of a failed context.
            logger.error("初始化公钥和私钥失败", e);
        }

    }

    /**
     * @return the pubKeyPath
     */
    public String getPubKeyPath() {
        return pubKeyPath;
    }

    /**
     * @param pubKeyPath
     *            the pubKeyPath to set
     */
    public void setPubKeyPath(String pubKeyPath) {
        this.pubKeyPath = pubKeyPath;
    }

    /**
     * @return the priKeyPath
     */
    public String getPriKeyPath() {
        return priKeyPath;
    }

    /**
     * @param priKeyPath
     *            the priKeyPath to set
     */
    public void setPriKeyPath(String priKeyPath) {
        this.priKeyPath = priKeyPath;
    }

    /**
     * @return the publicKey
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKey
     *            the publicKey to set
     */
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return the privateKey
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * @param privateKey
     *            the privateKey to set
     */
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
    
    
    /**
     * Non-static, so each instance belongs to an enclosing JwtProperties; expire is an int that
     * reads 0 when unbound, while tokenExpire is an Integer that stays null.
     */
    public class UserTokenProperties {


		/**
         * token
         */
        @Value("${nzzn.jwt.user.expire}")
        private int expire;
		/**
         * cookie 名称
         */
        @Value("${nzzn.jwt.user.cookieName}")
        private String cookieName;

        @Value("${nzzn.jwt.user.cookieDomain}")
        private String cookieDomain;

        /**
         * cookie 过期时间
         */
        @Value("${nzzn.jwt.user.tokenExpire}")
        private Integer tokenExpire;
        
        public UserTokenProperties() {
            
        }
        
        public UserTokenProperties(int expire, String cookieName, String cookieDomain, Integer tokenExpire) {
            this.expire = expire;
            this.cookieName = cookieName;
            this.cookieDomain = cookieDomain;
            this.tokenExpire = tokenExpire;
        }

        /**
         * @return the expire
         */
        public int getExpire() {
            return expire;
        }

        /**
         * @param expire
         *            the expire to set
         */
        public void setExpire(int expire) {
            this.expire = expire;
        }

        /**
         * @return the cookieName
         */
        public String getCookieName() {
            return cookieName;
        }

        /**
         * @param cookieName
         *            the cookieName to set
         */
        public void setCookieName(String cookieName) {
            this.cookieName = cookieName;
        }

        /**
         * @return the cookieDomain
         */
        public String getCookieDomain() {
            return cookieDomain;
        }

        /**
         * @param cookieDomain
         *            the cookieDomain to set
         */
        public void setCookieDomain(String cookieDomain) {
            this.cookieDomain = cookieDomain;
        }

        /**
         * @return the tokenExpire
         */
        public Integer getTokenExpire() {
            return tokenExpire;
        }

        /**
         * @param tokenExpire
         *            the tokenExpire to set
         */
        public void setTokenExpire(Integer tokenExpire) {
            this.tokenExpire = tokenExpire;
        }
    }
}
