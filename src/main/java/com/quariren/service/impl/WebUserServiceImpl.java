/*
 * Manages web user accounts: login, token checks, sign-up, password and phone changes,
 * sub-accounts and admin-side user maintenance. Login signs a token with the private key and
 * stores it twice: in the "base.token" cache under the user id, and in a token row keyed by owner
 * id. Most later calls read the X-TOKEN header and decode it with the public key. The checking
 * helpers then compare it with the cached token, or on a cache miss with the stored row, which
 * either refills the cache or is deleted once expired. Registration, password reset and phone
 * change take two steps: a send method validates the phone and sends an SMS, then a follow-up
 * method checks and evicts a matching entry in the "base.sms" cache. A new login replaces the
 * token in both stores, so older tokens fail every equality check.
 */
package com.quariren.service.impl;

import com.quariren.common.utils.JwtProperties;
import com.quariren.common.utils.JwtUtils;
import com.quariren.common.utils.constants.RegexUtils;
import com.quariren.entity.WebMerchant;
import com.quariren.entity.WebToken;
import com.quariren.entity.WebUserRoles;
import com.quariren.entity.webuser.Payload;
import com.quariren.entity.webuser.UserInfo;
import com.quariren.entity.webuser.WebUser;
import com.quariren.integration.data.BaseException;
import com.quariren.mapper.WebMerchantMapper;
import com.quariren.mapper.WebTokenMapper;
import com.quariren.mapper.WebUserMapper;
import com.quariren.mapper.WebUserRolesMapper;
import com.quariren.service.WebUserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tk.mybatis.mapper.entity.Example;

@Service("webuserService")
public class WebUserServiceImpl extends BaseService<WebUser> implements WebUserService {

	private static final Logger logger = LoggerFactory.getLogger(WebUserServiceImpl.class);

	/**
	 * Supplies the signing key pair and the user token lifetime, which this class reads as a
	 * number of days.
	 */
	@Autowired
	private JwtProperties props;

	@Autowired
	private WebUserMapper webUserMapper;

	@Autowired
	private CaptchaService captchaService;

	/**
	 * Provides the "base.token" cache, mapping user id to the current token string, and the
	 * "base.sms" cache of one-time code entries.
	 */
	@Autowired
	private CacheManager cacheManager;

	@Autowired
	private BCryptPasswordEncoder passwordEncoder;

	@Autowired
	private SmsService smsService;

	@Autowired
	private UserRolesService userRolesService;

	@Autowired
	WebMerchantMapper webMerchantMapper;

	@Autowired
	WebTokenMapper webTokenMapper;

	@Autowired
	MailService mailService;

	/**
	 * Recipient of the notification mail sent after each successful self-registration.
	 */
	@Value("${nzzn.mile.register}")
	private String registerMailTo;

	@Autowired
	WebUserRolesMapper webUserRolesMapper;

	/**
	 * Returns the new token, or null when login fails, because every exception, including the
	 * wrong-password one, is caught below. An unknown phone makes selectOne return null, and the
	 * resulting exception ends the same way.
	 */
	@Override
	public String login(WebUser u) {
		String password = u.getPassword();
		String phone = u.getPhone();
		String token = null;
		try {
			WebUser webUser = new WebUser();
			webUser.setPhone(phone);
			WebUser user = webUserMapper.selectOne(webUser);
			if (passwordEncoder.matches(password, user.getPassword())) {
				// A request marked type "0" is accepted only for an account stored as type "0".
				// Requests of any other type skip this check.
				if ("0".equals(u.getType())){
					if (!"0".equals(user.getType())){
						throw new BaseException("密码错误");
					}
				}
				List<String> rolesList =  userRolesService.queryUserRoles(user.getUserId());
				UserInfo userInfo = new UserInfo(user.getUserId(),user.getUserName(),user.getRoleId(),user.getMercId(),rolesList);
				// The expiry setting is in days, so it is converted to minutes. For example, an
				// expire of 7 gives 7*24*60 = 10080 minutes.
				token = JwtUtils.generateTokenExpireInMinutes(userInfo,props.getPrivateKey(),props.getUser().getExpire() * 24 * 60);
				// Overwriting the cache entry for this user id means a token issued by an earlier
				// login no longer matches.
				Cache cache = cacheManager.getCache("base.token");
				cache.put(user.getUserId(),token);

				// persist the token so it survives cache eviction
				WebToken webToken = new WebToken();
				// The row expiry adds the same day count to the current time, so the database
				// fallback expires roughly when the token itself does.
				int addDay = props.getUser().getExpire();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, addDay);
				Date date = cal.getTime();
				webToken.setOwnerId(user.getUserId());
				// The probe carries only ownerId, because expiry and token are set after it, so it
				// finds any existing row for this user.
				WebToken storedToken = webTokenMapper.selectOne(webToken);
				webToken.setExpireTime(date);
				webToken.setToken(token);
				// An existing row is updated in place by ownerId, writing only non-null fields.
				// Otherwise a new row is inserted, so repeated logins do not add rows.
				if (storedToken != null){
					Example example = new Example(WebToken.class);
					Example.Criteria criteria = example.createCriteria();
					criteria.andEqualTo("ownerId", user.getUserId());
					webTokenMapper.updateByExampleSelective(webToken, example);
				}else{
					webTokenMapper.insert(webToken);
				}
			} else {
				throw new BaseException("密码错误");
			}
		} catch (Exception e) {
			System.out.println("e = " + e);
		}

		return token;
	}

	/**
	 * Authenticates the request and returns the full user row with its role list attached.
	 * Missing, expired or mismatched tokens raise BaseException carrying the NOT_IMPLEMENTED
	 * status.
	 */
	@Override
	public WebUser verifyUser(HttpServletRequest request, HttpServletResponse response) {

		WebUser user = null;
		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
		WebToken sqlTokenInfo = null;
		Integer userId = payload.getUserInfo().getId();
		// On a cache miss the token row decides: no row means no session, and an expired row is
		// deleted, so the next miss reports it as missing.
		if (value == null){
			WebToken webToken = new WebToken();
			webToken.setOwnerId(userId);
			sqlTokenInfo = webTokenMapper.selectOne(webToken);
			if (sqlTokenInfo == null){
				logger.info("token无效2");
				throw new BaseException("登录状态已失效").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			if (sqlTokenInfo.getExpireTime().before(new Date())){
				webTokenMapper.delete(sqlTokenInfo);
				logger.info("token过期");
				throw new BaseException("登录状态已失效").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			// Refills the cache so the next request for this user is answered without a database
			// read.
			cache.put(userId,sqlTokenInfo.getToken());
		}
		// value is the wrapper read before any refill, so on a miss the stored row's token is
		// compared instead. Example: after a second login issues token B, a request still carrying
		// token A fails here.
		if (!token.equals(value != null ? value.get() : sqlTokenInfo.getToken())){
			logger.info("token无效1");
			throw new BaseException("登录状态已失效").setCode(HttpStatus.NOT_IMPLEMENTED);
		}

		WebUser webUser = new WebUser();
		webUser.setUserId(userId);
		user = webUserMapper.selectOne(webUser);
		List<String> rolesList =  userRolesService.queryUserRoles(userId);
		user.setRoles(rolesList);
		Integer mercId = user.getMercId();
		// If the merchant lookup throws, or finds nothing and getCompanyName then throws, the user
		// keeps its stored name and the call still succeeds.
		try {
			WebMerchant webMerchant = webMerchantMapper.selectByPrimaryKey(mercId);
			user.setUserName(webMerchant.getCompanyName());
		}catch (Exception e){
			logger.info("用户信息未认证");
		}
		logger.info("用户信息认证成功");
		return user;
	}

	/**
	 * Ends the session by evicting the cached token and deleting the user's token rows, so later
	 * checks fail at the missing-row step. Failures such as an undecodable token are logged, not
	 * rethrown.
	 */
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		try{
			Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
			// the token cache is keyed by user id
			if (cache != null)
				cache.evict(payload.getUserInfo().getId());
			WebToken webToken = new WebToken();
			webToken.setOwnerId(payload.getUserInfo().getId());
			// The delete is driven by the non-null fields of the probe, here only ownerId.
			webTokenMapper.delete(webToken);
		}catch (Exception e){
			logger.info("退出失败" + e);
		}
	}

	/**
	 * Creates a type "1", state "1" account after an SMS code check. The cache key is the
	 * lowercased code plus the phone, and the cached value must equal that same key. Example: code
	 * "Ab3X" with phone P gives the key "ab3x"+P.
	 */
	@Override
	public void register(WebUser webUser) {
			String key = webUser.getVerifycode().toLowerCase()+webUser.getPhone();
			Cache cache = cacheManager.getCache("base.sms");
			Cache.ValueWrapper value = cache.get(key);
			if (value == null || !key.equals(value.get())){
				logger.info("验证码无效");
				throw new BaseException("验证码无效");
			}
			// The code is consumed here, before the format and duplicate checks, so a code is
			// spent even if registration then fails.
			cache.evict(key);
			if (!RegexUtils.isPhone(webUser.getPhone())) {
				logger.info("手机号码格式错误");
				throw new BaseException("手机号码格式错误");
			}
			if (webUser.getPassword() == null){
				logger.info("密码不能为空");
				throw new BaseException("密码不能为空");
			}
			WebUser user = new WebUser();
			user.setPhone(webUser.getPhone());

			WebUser selectOne = null;
			// Any exception in this block, including the duplicate throw itself, surfaces as
			// "phone exists".
			try {
				selectOne = webUserMapper.selectOne(user);
				if (selectOne != null){
					throw new BaseException("手机号码已存在");
				}
			}catch (Exception e){
				logger.info("手机号码已存在");
				throw new BaseException("手机号码已存在");
			}
			// Only the phone, the hashed password, state and type are stored. Other fields on the
			// incoming object are not copied.
			user.setPassword(passwordEncoder.encode(webUser.getPassword()));
			user.setState("1");
			user.setType("1");
			int count = webUserMapper.insertSelective(user);
			// The mail is sent before the insert count is checked.
			mailService.sendMailTo(registerMailTo,user.toString());

			if (count != 1){
				logger.info("用户注册失败,系统异常");
				throw new BaseException("手机号码已存在");
			}
	}

	/**
	 * Checks run in this order: the captcha pair (verifycode with random), phone format, and that
	 * the phone is not yet registered. The register-type SMS is sent last, and register later
	 * checks the "base.sms" cache.
	 */
	@Override
	public void sendRegisterMessage(WebUser webUser) {
		if (StringUtils.isEmpty(webUser.getVerifycode()) || StringUtils.isEmpty(webUser.getRandom())){
			logger.info("verifycode or random can't be null");
			throw new BaseException("verifycode or random can't be null");
		}
		if (!captchaService.validate(webUser.getVerifycode(),webUser.getRandom())){
			logger.info("验证码错误");
			throw new BaseException("验证码错误");
		}
		if (!RegexUtils.isPhone(webUser.getPhone())) {
			logger.info("手机号码格式错误");
			throw new BaseException("手机号码格式错误");
		}
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		WebUser selectOne = webUserMapper.selectOne(user);
		if (selectOne != null){
			logger.info("手机号码已经存在");
			throw new BaseException("手机号码已经存在");
		}
		try {
			smsService.sendSms(webUser.getPhone(), SmsService.SMS_TYPE.register);
		} catch (Exception e) {
			logger.info("短信发送失败");
			throw new BaseException("短信发送失败");
		}
	}

	/**
	 * The mirror of sendRegisterMessage for password reset: here the phone must already belong to
	 * an account, and no captcha is required.
	 */
	@Override
	public void sendResetPsdMessage(WebUser webUser) {

		if (!RegexUtils.isPhone(webUser.getPhone())) {
			logger.info("手机号码格式错误");
			throw new BaseException("手机号码格式错误");
		}
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		WebUser selectOne = webUserMapper.selectOne(user);
		if (selectOne == null){
			logger.info("手机号码不存在");
			throw new BaseException("手机号码不存在");
		}
		try {
			smsService.sendSms(webUser.getPhone(), SmsService.SMS_TYPE.forget_password);
			logger.info("成功"  + webUser.getPhone() );
		} catch (Exception e) {
			logger.info("短信发送失败");
			throw new BaseException("短信发送失败");
		}
	}

	/**
	 * Runs in one of two modes. With oldPsd null, the SMS code is checked and the account is found
	 * by phone. Otherwise the account is found by userId and oldPsd must match its hash. Both
	 * modes then store the new hash and an update time.
	 */
	@Override
	public void resetPassword(WebUser webUser, String oldPsd) {

		WebUser selectOne = null;
		WebUser user = new WebUser();
		if (oldPsd == null){
			String key = webUser.getVerifycode().toLowerCase()+webUser.getPhone();
			Cache cache = cacheManager.getCache("base.sms");
			Cache.ValueWrapper value = cache.get(key);
			if (value == null || !key.equals(value.get())){
				logger.info("验证码无效");
				throw new BaseException("短信验证码无效");
			}
			cache.evict(key);

			user.setPhone(webUser.getPhone());

			try {
				selectOne = webUserMapper.selectOne(user);
				if (selectOne == null){
					logger.info("手机号码不存在");
					throw new BaseException("手机号码不存在");
				}
			}catch (Exception e){
				logger.info("手机号码不存在");
				throw new BaseException("手机号码不存在");
			}
		}else {
			user.setUserId(webUser.getUserId());
			selectOne = webUserMapper.selectOne(user);
			if (!passwordEncoder.matches(oldPsd,selectOne.getPassword())){
				throw new BaseException("当前密码输入错误");
			}
		}

		// selectOne is the full stored row, so the selective update writes it back with only the
		// password and updateAt changed.
		selectOne.setPassword(passwordEncoder.encode(webUser.getPassword()));
		selectOne.setUpdateAt(new Date());
		int count = webUserMapper.updateByPrimaryKeySelective(selectOne);

		if (count != 1){
			logger.info("密码重置失败,系统异常");
			throw new BaseException("系统异常");
		}

	}

	/**
	 * verifyUserLogin fills the empty user with the caller's id from the token. The SMS code is
	 * keyed by the new phone, so it must be one sent to that number.
	 */
	@Override
	public void changePhoneNum(WebUser webUser,HttpServletRequest request) {

		WebUser user = new WebUser();
		try {
			verifyUserLogin(user,request);
		}catch (Exception e){
			logger.info("查询用户信息失败");
			throw new BaseException("查询用户信息失败");
		}
		String key = webUser.getVerifycode().toLowerCase()+webUser.getPhone();
		Cache cache = cacheManager.getCache("base.sms");
		Cache.ValueWrapper value = cache.get(key);
		if (value == null || !key.equals(value.get())){
			logger.info("验证码无效");
			throw new BaseException("短信验证码无效");
		}
		cache.evict(key);
		try{
			user.setPhone(webUser.getPhone());
			// user holds only userId and phone, so the selective update changes only the phone
			// column.
			webUserMapper.updateByPrimaryKeySelective(user);
		}catch (Exception e){
			logger.info("修改手机号码异常");
			throw new BaseException("修改手机号码异常");
		}
	}

	/**
	 * Sends the change-phone SMS only to a well-formed number that no account uses yet.
	 */
	@Override
	public void resetPhoneNumMessage(WebUser webUser) {

		if (!RegexUtils.isPhone(webUser.getPhone())) {
			logger.info("手机号码格式错误");
			throw new BaseException("手机号码格式错误");
		}
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		WebUser selectOne = webUserMapper.selectOne(user);
		if (selectOne != null){
			logger.info("手机号码已存在");
			throw new BaseException("手机号码已存在");
		}
		try {
			smsService.sendSms(webUser.getPhone(), SmsService.SMS_TYPE.change_phone);
			logger.info("成功"  + webUser.getPhone() );
		} catch (Exception e) {
			logger.info("短信发送失败");
			throw new BaseException("短信发送失败");
		}

	}

	/**
	 * Lists type "2" users of the given merchant id. The caller only needs a cache entry under its
	 * id, with no token comparison or database fallback. A cache miss returns null rather than an
	 * empty list.
	 */
	@Override
	public List<WebUser> selectSubaccounts(HttpServletRequest request,Integer mercId) {

		List<WebUser> webUsers = null;

		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
		try {
			if (value != null){
				WebUser user = new WebUser();
				user.setMercId(mercId);
				user.setType("2");
				webUsers = webUserMapper.select(user);
			}
		}catch (Exception e){
			throw new BaseException("查询子账户失败");
		}
		return webUsers;
	}

	/**
	 * Lets a caller edit a sub-account under its own merchant. The target must exist, be type "2",
	 * and share its mercId with the caller's row, which is looked up by the id in the token.
	 */
	@Override
	public void updateSubaccount(HttpServletRequest request, WebUser webUser) {

		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());

		if (value == null){
			throw new BaseException("修改子账户失败");
		}
		WebUser user = new WebUser();
		user.setUserId(webUser.getUserId());
		WebUser user1 = webUserMapper.selectOne(user);
		if (user1 == null || !"2".equals(user1.getType())
				|| !Objects.equals(user1.getMercId(), webUserMapper.selectByPrimaryKey(payload.getUserInfo().getId()).getMercId())){
			throw new BaseException("修改子账户失败");
		}

		WebUser user2 = new WebUser();
		user2.setPhone(webUser.getPhone());
		Integer size = null;
		try {
			size = webUserMapper.select(user2).size();
		}catch (Exception e){
			throw new BaseException("修改子账户失败");
		}
		// A phone already in use is allowed only when it is the sub-account's current phone.
		// Example: resubmitting the same phone finds one row, the sub-account itself, and passes.
		if (size != 0 && !webUser.getPhone().equals(user1.getPhone())){
			throw new BaseException("账户已存在");
		}
		try {
			// The password is always re-hashed from the input, and the caller's object is written
			// directly, so every non-null field it carries is updated.
			webUser.setPassword(passwordEncoder.encode(webUser.getPassword()));
			int count = webUserMapper.updateByPrimaryKeySelective(webUser);
			if (count != 1){
				throw new BaseException("修改子账户失败");
			}
		}catch (Exception e){
			throw new BaseException("修改子账户失败");
		}
	}

	/**
	 * Adds an account with the given fields, a hashed password and state "0", after checking that
	 * no account uses the phone. Its type comes from the caller.
	 */
	@Override
	public void insertSubaccount(HttpServletRequest request, WebUser webUser) {

		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
		if (value == null){
			throw new BaseException("新增子账户失败");
		}
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		Integer size = null;
		try {
			size = webUserMapper.select(user).size();
		}catch (Exception e){
			throw new BaseException("新增子账户失败");
		}
		if (size != 0){
			throw new BaseException("账户已存在");
		}
		try {
			webUser.setPassword(passwordEncoder.encode(webUser.getPassword()));
			webUser.setState("0");
			int count = webUserMapper.insert(webUser);
			if (count != 1){
				throw new BaseException("新增子账户失败");
			}
		}catch (Exception e){
			throw new BaseException("新增子账户失败");
		}
	}

	/**
	 * verifyUserLogin overwrites userId with the token's id, so the update always targets the
	 * caller's own row whatever id was sent.
	 */
	@Override
	public void updataUserInfo(WebUser user,HttpServletRequest request) {

		try {
			verifyUserLogin(user,request);
			webUserMapper.updateByPrimaryKeySelective(user);
		} catch (Exception e) {
			logger.info("更新用户信息失败");
			throw new BaseException("更新用户信息失败");
		}
	}

	/**
	 * Performs the same cache-then-row token check as verifyUser with different messages, then
	 * writes the token's user id into user.
	 */
	private void verifyUserLogin(WebUser user,HttpServletRequest request){

		String token = request.getHeader("X-TOKEN");
		Cache cache = cacheManager.getCache("base.token");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
		WebToken sqlTokenInfo = null;
		Integer userId = payload.getUserInfo().getId();
		if (value == null){
			WebToken webToken = new WebToken();
			webToken.setOwnerId(userId);
			sqlTokenInfo = webTokenMapper.selectOne(webToken);
			if (sqlTokenInfo == null){
				logger.info("token无效2");
				throw new BaseException("token不存在").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			if (sqlTokenInfo.getExpireTime().before(new Date())){
				webTokenMapper.delete(sqlTokenInfo);
				logger.info("token过期");
				throw new BaseException("token已过期").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			cache.put(userId,sqlTokenInfo.getToken());
		}
		if (!token.equals(value != null ? value.get() : sqlTokenInfo.getToken())){
			logger.info("token无效1");
			throw new BaseException("token无效").setCode(HttpStatus.NOT_IMPLEMENTED);
		}
		user.setUserId(userId);
	}

	/**
	 * Returns all users only when the token's role contains "admin". The non-admin throw is caught
	 * and rethrown with the same message.
	 */
	@Override
	public List<WebUser> selectAllUser(HttpServletRequest request) {

		Payload<UserInfo> payload = authUserInfo(request);

		List<WebUser> list = new ArrayList<>();
		try {
			if(payload.getUserInfo().getRole().contains("admin")){
				list = webUserMapper.selectAll();
			}else
				throw new BaseException("查询失败");
		} catch (Exception e) {
			throw new BaseException("查询失败");
		}
		return list;
	}

	/**
	 * Admin-only creation. For type "0" a roles row granting admin and developer is added in the
	 * same transaction, using the id found by reloading the user by phone after the insert.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void insertUser(HttpServletRequest request, WebUser webUser) {

		Payload<UserInfo> payload = authUserInfo(request);
		if (!payload.getUserInfo().getRole().contains("admin"))
			throw new BaseException("权限不足，新增失败");
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		List<WebUser> list = webUserMapper.select(user);
		if (list.size() != 0)
			throw new BaseException("新增失败,手机号已存在");
		try {
			webUser.setPassword(passwordEncoder.encode(webUser.getPassword()));
			webUserMapper.insert(webUser);
			if ("0".equals(webUser.getType())){
				WebUserRoles roles = new WebUserRoles();
				WebUser user1 = new WebUser();
				user1.setPhone(webUser.getPhone());
				WebUser user2 = webUserMapper.selectOne(user1);
				roles.setUserId(user2.getUserId());
				roles.setRoles("[\"admin\", \"developer\"]");
				webUserRolesMapper.insert(roles);
			}
		}catch (Exception e){
			throw new BaseException("新增失败");
		}
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public void updateUser(HttpServletRequest request, WebUser webUser) {

		Payload<UserInfo> payload = authUserInfo(request);
		if (!payload.getUserInfo().getRole().contains("admin"))
			throw new BaseException("权限不足，修改失败");
		WebUser user = new WebUser();
		user.setPhone(webUser.getPhone());
		List<WebUser> list = webUserMapper.select(user);
		if (list.size() != 0){
			// A phone match is a conflict only when it belongs to a different user id, so an admin
			// can save a user without changing its phone.
			if (webUser.getPhone().equals(list.get(0).getPhone())){
				if (!Objects.equals(webUser.getUserId(), list.get(0).getUserId())){
					throw new BaseException("修改失败,手机号已存在");
				}
			}
		}
		try {
			WebUser user1 = webUserMapper.selectByPrimaryKey(webUser.getUserId());
			// An incoming password equal to the stored hash is kept unchanged. Any other value is
			// treated as plain text and hashed. Example: a form that echoes back the stored hash
			// leaves the password as it was.
			if (!user1.getPassword().equals(webUser.getPassword())){
				webUser.setPassword(passwordEncoder.encode(webUser.getPassword()));
			}
			webUser.setUpdateAt(new Date());
			WebUserRoles roles = new WebUserRoles();
			roles.setUserId(webUser.getUserId());
			List<WebUserRoles> userRole = webUserRolesMapper.select(roles);
			// A type "0" user gets the admin/developer roles row only if it has none. Existing
			// role rows are never changed or removed here.
			if ("0".equals(webUser.getType())){
				if (userRole.size() == 0) {
					roles.setRoles("[\"admin\", \"developer\"]");
					webUserRolesMapper.insert(roles);
				}
			}
			webUserMapper.updateByPrimaryKeySelective(webUser);
		} catch (Exception e) {
			throw new BaseException("修改失败");
		}
	}

	/**
	 * Returns the role id taken from the token claims after the token check, not from the
	 * database.
	 */
	@Override
	public String getMenu(HttpServletRequest request) {
		Payload<UserInfo> userInfoPayload = authUserInfo(request);
		UserInfo userInfo = userInfoPayload.getUserInfo();
		return userInfo.getRoleId().toString();
	}

	/**
	 * Performs the shared token check and returns the decoded payload, so callers read id and role
	 * from the token's claims.
	 */
	private Payload<UserInfo> authUserInfo(HttpServletRequest request){
		String token = request.getHeader("X-TOKEN");
		Payload<UserInfo> payload = JwtUtils.getInfoFromToken(token, props.getPublicKey(), UserInfo.class);
		Cache cache = cacheManager.getCache("base.token");
		Cache.ValueWrapper value = cache.get(payload.getUserInfo().getId());
		WebToken sqlTokenInfo = null;
		Integer userId = payload.getUserInfo().getId();
		if (value == null){
			WebToken webToken = new WebToken();
			webToken.setOwnerId(userId);
			sqlTokenInfo = webTokenMapper.selectOne(webToken);
			if (sqlTokenInfo == null){
				logger.info("token不存在");
				throw new BaseException("token不存在").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			if (sqlTokenInfo.getExpireTime().before(new Date())){
				webTokenMapper.delete(sqlTokenInfo);
				logger.info("token过期");
				throw new BaseException("token已过期").setCode(HttpStatus.NOT_IMPLEMENTED);
			}
			cache.put(userId,sqlTokenInfo.getToken());
		}
		if (!token.equals(value != null ? value.get() : sqlTokenInfo.getToken())){
			logger.info("token无效1");
			throw new BaseException("token无效").setCode(HttpStatus.NOT_IMPLEMENTED);
		}
		return payload;
	}

}
