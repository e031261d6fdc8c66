package com.quariren.thirdapiv2.model;

import lombok.Data;

/**
 * Supplier credentials parsed from t_datasvs_supplier.sys_para; FinancialBankBySearchReq uses
 * username0/password0 in production.
 */
@Data
public class UsernamePassword {

    private String username;

    private String password;

    private String username0;

    private String password0;
}
