package com.quariren.entity;

import javax.persistence.Table;

/**
 * 供应商测试调用日志
 */
@Table(name = "t_datasvs_supplier_logt")
public class DatasvsSupplierLogt extends DatasvsSupplierLog {
}
