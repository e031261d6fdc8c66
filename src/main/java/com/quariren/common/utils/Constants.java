/*
 * Gathers codes shared across the program as public static final fields, with no methods or state.
 * String product codes such as RI0004 or CR0001 name each queried product. Redis names set how
 * cached merchant and access-list entries are keyed. The integer type codes 9, 3 and 4 match the
 * status numbers of OrderStatus TEST2PROD, invokingOwnType and invokeThirdTestSource. Two pairs of
 * fields hold equal text, so a comparison by code cannot tell them apart: both loan blacklist
 * fields hold RI0004, and incomeStabilityProdCd and JunyuShortTermStability both hold CI0002.
 */
package com.quariren.common.utils;

/**
 * The String fields are compile-time constants and are copied into the classes that use them, so a
 * change takes effect there only after those classes are recompiled; the Integer fields are read
 * at run time.
 */
public class Constants {
	/**
	 * 产品编码-法人同人
	 */
	public static final String SYSTEM_FEE_CD = "CD";
	/**
	 * 产品配置-信用卡跑分
	 */
	public static final String SYSTEM_FEE_CX = "CX";
	/**
	 * 产品编码-所属的系统编码
	 */
	public static final String SYSTEM_CODE = "1047";

	/**
	 * Ends in a colon, so a full key is made by appending a suffix, while the QR0002 access-list
	 * names below take their list name through a %s placeholder filled by String.format.
	 */
	public static final String REDIS_MERCHANTBAL = "MERCHANT:INFO:";

	/**
	 * 发送错误的接收邮件
	 */
	public static final String ERROR_EMAIL = "alerts-a@mail.example,alerts-b@mail.example";

	/**	
	 * 全部的黑名单，包括第三方，自有，精细化，dnt
	 */
	public static final String REDIS_KEY_ZSET_ACL_LIST = "QR0002:ZET:ACL:LIST";
	
	/**	
	 * 存放同个黑名单所有版本的set,包括第三方，自有，精细化，dnt
	 */
	public static final String REDIS_KEY_SET_ACL_VALUE = "QR0002:SET:ACL:%s";
	
	/**	
	 * 存放同个黑名单所有版本的版本号,包括第三方，自有，精细化，dnt
	 */
	public static final String REDIS_KEY_STR_ACL_VERSIONS = "QR0002:STR:ACL:VERSIONS:%s";
	
	/**
     * 文件服务：调用第三方
     */
    public static final Integer invokingThirdType = 9;
    /**
     * 文件服务: 本地
     */
    public static final Integer invokingOwnType   = 3;
    /**
     * 测试文件,调用第三方测试数据
     */
    public static final Integer invokingThirdTestType = 4;
    
	/**
	 * 应用列表
	 */
	public static final String App_List_Antifraud_Prod_Cd = "AF01";
	/**
	 * Product codes pair a two-letter group with four digits, and one code can appear under more
	 * than one name, so look a code up by value before adding a new field.
	 */
	public static final String App_Feature_Score = "AF02";
	/**
	 * 借贷黑名单
	 */
	public static final String loanBlackListProdCd6 = "RI0004";

    /**
     * 借贷黑名单
     */
	public static final String loanBlackListProdCd15 = "RI0004";

	/**
	 * 个人信用评分
	 */
	public static final String creditScoreProdCd = "RI0003";

	/**
	 * 反欺诈
	 */
	public static final String antiFraudProdCd = "RI0005";

	/**
	 * 多头检查
	 */
	public static final String multiLoanProdCd = "RI0002";

	/**
	 * 收入信息模型查询
	 */
	public static final String incomeStabilityProdCd = "CI0002";

	/**
	 * 个人反欺诈风险查询
	 */
	public static final String persionalRiskProdCd = "RI0006";

	/**
	 * 聚云消费等级
	 */
	public static final String JunyuConsumeGradeData = "CI0001";
	
	/**
	 * 聚云短期稳定性
	 */
	public static final String JunyuShortTermStability = "CI0002";
	
	/**
	 * 银行卡4要素
	 */
	public static final String BankCardRiskProd4Element = "BC0002";
	
	/**
	 * 工商OCR
	 */
	public static final String businessOCRProdCd = "OR0005";
	
    /**
     * A10
     */
	public static final String creditScoreA10ProdCd = "CR0001";
    /**
     * A11
     */
	public static final String creditScoreA11ProdCd = "CR0002";
	
	
	/**
	 * 天启风险跑分
	 */
	public static final String TianQiUserRateCd = "RI0009";
	
	/**
	 * 天启评分及黑名单
	 */

	public static final String TianqiScoreAndBlackList = "CR0005";

    /**
     * 获取信用评分及黑名单
     */
    public static final String creditScoreAndBlackListProdCd = "CR0006";
	
	/**
	 * 天启智慧评分及黑名单
	 */

	public static final String TianqiwisdomScoreAndBlackList = "CR0004";

	
	   /**
     * 金盾
     */
	public static final String GoldenWitProdCd = "CR0003";
	
	
	/**
	 * 银行卡风险查询
	 */
	public static final String BankCardRiskProdCd = "RI0008";

	/**
	 * 4要素--》 BC0005
	 */
	public static final String BankCard4ElementProdCd = "BC0005";


	/**
	 * 移动实名认证
	 */
	public static final String MobileRealName_Check = "PN0005";
	/**
	 * 联通实名认证
	 */
	public static final String UnicomRealName_Check = "PN0006";

	/**
	 * 电信实名认证
	 */
	public static final String TelecomRealName_Check = "PN0007";
   /**
     * 运营商三合一
     */
	public static final String ThreeInOneRealName_Check  = "PN0001";
	
    
    /**
     * 运营商同盾 
     */
	public static final String Operator3In1ProdCd = "PN0009";
	
	/**
	 * 天启风险侦测组合
	 */
	public static final String RiskListInspectV2 = "RI0007";

	/**
	 * 网贷行为侦测
	 */
	public static final String NetworkRiskBehavior = "RI0010";
	
	/**
	 * 白骑士综合评估
	 */
	public static final String SynthesizeRate = "RI0011";

	/**
	 * 有效号
	 */
	public static final String PHONEACTIVE = "RI0012";

}
