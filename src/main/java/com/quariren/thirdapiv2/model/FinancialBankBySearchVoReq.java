/*
 * Validates a financial-product search request and re-encrypts its sensitive fields before they
 * are sent on. verify checks mercId, prodCode and the presence of financialProductsInfoReq, in
 * that order. It then picks one branch per product code, which writes a fixed risk service code
 * onto the nested product object and checks that branch's required identity fields. encodeParams
 * mutates the same nested object: each non-blank sensitive field is AES-decrypted with secretKey
 * and SM4-encrypted with salt. It dereferences financialProductsInfoReq without a guard, so
 * callers are expected to run verify successfully first.
 */
package com.quariren.thirdapiv2.model;

import com.quariren.common.utils.AESUtils;
import com.quariren.common.utils.Sm4Utils;
import com.quariren.model.thirdapi.HandlerStream;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@ToString
@Getter
@Setter
public class FinancialBankBySearchVoReq {

    /**
     * Only null is rejected by verify; the value itself is not range-checked.
     */
    private Integer mercId;
    /**
     * Must match an entry of prodCodeList exactly, and selects which branch of verify sets the
     * risk service code and required fields.
     */
    private String prodCode;

    // 金融产品信息项
    private FinancialBankBySearchReq.FinancialBankBySearchFinancialProducts financialProductsInfoReq;

    /**
     * Holds the 20 codes PC0011 through PC0030. The if/else chain in verify has a branch for every
     * one of them. A code added here without a matching branch would pass verify without a risk
     * service code being set. The list is public, static and mutable, so it is shared by all
     * instances.
     */
    public static List<String> prodCodeList = new ArrayList<>();

    static {
        prodCodeList.add("PC0011");
        prodCodeList.add("PC0012");
        prodCodeList.add("PC0013");
        prodCodeList.add("PC0014");
        prodCodeList.add("PC0015");
        prodCodeList.add("PC0016");
        prodCodeList.add("PC0017");
        prodCodeList.add("PC0018");
        prodCodeList.add("PC0019");
        prodCodeList.add("PC0020");
        prodCodeList.add("PC0021");
        prodCodeList.add("PC0022");
        prodCodeList.add("PC0023");
        prodCodeList.add("PC0024");
        prodCodeList.add("PC0025");
        prodCodeList.add("PC0026");
        prodCodeList.add("PC0027");
        prodCodeList.add("PC0028");
        prodCodeList.add("PC0029");
        prodCodeList.add("PC0030");
    }

    /**
     * Returns the first failure found, or a success result. The branch for the product code sets
     * riskServiceCode before its field checks run, so the code is written even when the request is
     * then rejected. For example, PC0012 with a blank idNumber gets RISKASS_VR_A03 and still
     * returns "证件号必传".
     */
    public HandlerStream<Object> verify() {
        // mercId is tested before prodCode, so a request missing both reports only the mercId
        // message.
        if(mercId==null){
            return HandlerStream.build(HandlerStream.ErrorCode, "mercId不能为空",null);
        }
        if(StringUtils.isBlank(prodCode)){
            return HandlerStream.build(HandlerStream.ErrorCode,"产品编号不能为空",null);
        }
        // List.contains uses String.equals, so matching is case- and whitespace-sensitive.
        // "pc0011" or "PC0011 " is rejected here.
        if(!prodCodeList.contains(prodCode)){
            return HandlerStream.build(HandlerStream.ErrorCode,"产品编号错误",null);
        }
        // This guard must stay ahead of the branches, since every branch calls setters and getters
        // on this object.
        if(financialProductsInfoReq==null){
            return HandlerStream.build(HandlerStream.ErrorCode,"金融产品信息不能为空",null);
        }
        // 按产品编号设置风控服务代号并校验必传字段
        if("PC0011".equals(prodCode)){
            // PC0011 needs both idNumber and at least one of vin or licenseNo. For example,
            // idNumber plus vin passes, while vin and licenseNo without idNumber fails on the
            // first check.
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A02");  // 风控服务代号
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber)){
                return HandlerStream.build(HandlerStream.ErrorCode, "证件号必传",null);
            }
            if(StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "vin,licenseNo必传其一",null);
            }
        } else if("PC0012".equals(prodCode)){
            // PC0012 through PC0015 each require only idNumber; vin and licenseNo are not
            // examined.
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A03");
            String idNumber = financialProductsInfoReq.getIdNumber();
            if(StringUtils.isBlank(idNumber)){
                return HandlerStream.build(HandlerStream.ErrorCode, "证件号必传",null);
            }
        } else if("PC0013".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A24");
            String idNumber = financialProductsInfoReq.getIdNumber();
            if(StringUtils.isBlank(idNumber)){
                return HandlerStream.build(HandlerStream.ErrorCode, "证件号必传",null);
            }
        } else if("PC0014".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A25");
            String idNumber = financialProductsInfoReq.getIdNumber();
            if(StringUtils.isBlank(idNumber)){
                return HandlerStream.build(HandlerStream.ErrorCode, "证件号必传",null);
            }
        } else if("PC0015".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A34");
            String idNumber = financialProductsInfoReq.getIdNumber();
            if(StringUtils.isBlank(idNumber)){
                return HandlerStream.build(HandlerStream.ErrorCode, "证件号必传",null);
            }
        } else if("PC0016".equals(prodCode)){
            // This rule also holds for PC0017 to PC0022, PC0024 to PC0026 and PC0028 to PC0030:
            // any one non-blank field out of idNumber, vin and licenseNo is enough. For example,
            // only licenseNo set passes, and all three blank fails. isBlank treats whitespace-only
            // values as missing.
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A21");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0017".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A19");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0018".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A05");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0019".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A04");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0020".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A06");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0021".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A09");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0022".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A10");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        } else if("PC0023".equals(prodCode)){
            // PC0023 ignores idNumber entirely; only vin or licenseNo can satisfy it.
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A12");
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "vin，licenseNo必传其一",null);
            }
        } else if("PC0024".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A17");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }  else if("PC0025".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A47");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }  else if("PC0026".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A18");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }  else if("PC0027".equals(prodCode)){
            // PC0027 accepts idNumber or vin; a licenseNo alone does not satisfy it.
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A28");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin 必传其一",null);
            }
        }  else if("PC0028".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A44");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }  else if("PC0029".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A45");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }   else if("PC0030".equals(prodCode)){
            financialProductsInfoReq.setRiskServiceCode("RISKASS_VR_A46");
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String licenseNo = financialProductsInfoReq.getLicenseNo();
            if(StringUtils.isBlank(idNumber) && StringUtils.isBlank(vin) && StringUtils.isBlank(licenseNo)){
                return HandlerStream.build(HandlerStream.ErrorCode, "idNumber，vin，licenseNo必传其一",null);
            }
        }
        // Success carries no message and no data.
        return HandlerStream.build(HandlerStream.SuccessCode,null,null);
    }

    /**
     * 对称加密 SM4
     */
    public static String SM4(String value, String privateKey) throws Exception {
        // Static wrapper that passes the key straight to Sm4Utils. Any exception propagates, and
        // encodeParams turns it into its error result.
        return Sm4Utils.encrypt(value, privateKey);
    }

    /**
     * 加密敏感信息
     * @param secretKey AES密钥
     * @param salt SM4密钥
     */
    public HandlerStream<Object> encodeParams( String secretKey, String salt) {
        // Works in place on financialProductsInfoReq. Blank fields are skipped and keep their
        // value. licenseNo and fields not read here are left as received. A second call would feed
        // SM4 output back into AES decryption.
        try{
            // 敏感字段先AES解密，再使用国密SM4加密
            String ownerName = financialProductsInfoReq.getOwnerName();
            String idNumber = financialProductsInfoReq.getIdNumber();
            String vin = financialProductsInfoReq.getVin();
            String insuredName = financialProductsInfoReq.getInsuredName();
            String insureHolderName = financialProductsInfoReq.getInsureHolderName();
            String insureHolderIdCard = financialProductsInfoReq.getInsureHolderIdCard();

            // Each field follows the same two steps: AES decryption with secretKey, then SM4
            // encryption of the plaintext with salt, written back through the setter.
            if(StringUtils.isNotBlank(ownerName)){
                String payload = AESUtils.Decrypt(ownerName, secretKey);
                financialProductsInfoReq.setOwnerName(SM4(payload, salt));
            }
            if(StringUtils.isNotBlank(idNumber)){
                String payload = AESUtils.Decrypt(idNumber, secretKey);
                financialProductsInfoReq.setIdNumber(SM4(payload, salt));
            }

            if(StringUtils.isNotBlank(vin)){
                String payload = AESUtils.Decrypt(vin, secretKey);
                financialProductsInfoReq.setVin(SM4(payload, salt));
            }
            if(StringUtils.isNotBlank(insuredName)){
                String payload = AESUtils.Decrypt(insuredName, secretKey);
                financialProductsInfoReq.setInsuredName(SM4(payload, salt));
            }
            if(StringUtils.isNotBlank(insureHolderName)){
                String payload = AESUtils.Decrypt(insureHolderName, secretKey);
                financialProductsInfoReq.setInsureHolderName(SM4(payload, salt));
            }
            if(StringUtils.isNotBlank(insureHolderIdCard)){
                String payload = AESUtils.Decrypt(insureHolderIdCard, secretKey);
                financialProductsInfoReq.setInsureHolderIdCard(SM4(payload, salt));
            }
            // Reached only if every non-blank field converted. A failure on a later field leaves
            // the earlier fields already replaced with SM4 text.
            return HandlerStream.build(HandlerStream.SuccessCode, null,null);
        }catch (Exception e){
            // Every exception raised in the try block, whether from AES, from SM4 or from anything
            // else, maps to the same message.
            return HandlerStream.build(HandlerStream.ErrorCode, "secretKey错误", null);
        }
    }
}
