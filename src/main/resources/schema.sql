CREATE TABLE IF NOT EXISTS t_web_user (
  user_id INT NOT NULL AUTO_INCREMENT,
  user_name VARCHAR(128),
  phone VARCHAR(32),
  password VARCHAR(128),
  email VARCHAR(128),
  type VARCHAR(8),
  state VARCHAR(8),
  role_id INT DEFAULT 4,
  merc_id INT,
  update_at DATETIME,
  PRIMARY KEY (user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_user_roles (
  id INT NOT NULL AUTO_INCREMENT,
  user_id INT,
  roles VARCHAR(512),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_token (
  id INT NOT NULL AUTO_INCREMENT,
  owner_id INT,
  token TEXT,
  expire_time DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_sms_log (
  id INT NOT NULL AUTO_INCREMENT,
  phone VARCHAR(32),
  message VARCHAR(1024),
  return_data TEXT,
  create_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_guest (
  id INT NOT NULL AUTO_INCREMENT,
  phone VARCHAR(32),
  state VARCHAR(8),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_banner (
  id INT NOT NULL AUTO_INCREMENT,
  state VARCHAR(8),
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_article (
  id INT NOT NULL AUTO_INCREMENT,
  title VARCHAR(255),
  article_type VARCHAR(64),
  push_address VARCHAR(255),
  set_top VARCHAR(8),
  state VARCHAR(8),
  created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_merchant (
  merc_id INT NOT NULL AUTO_INCREMENT,
  company_name VARCHAR(255),
  state_cd VARCHAR(8),
  secret_key VARCHAR(64),
  ip_list TEXT,
  bal_warn_value DECIMAL(18,2),
  charge_email VARCHAR(128),
  linkman_email VARCHAR(128),
  PRIMARY KEY (merc_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_merc_message (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT,
  message VARCHAR(1024),
  state VARCHAR(8),
  create_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_charge_account_log (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT,
  charge_num VARCHAR(64),
  charge_way VARCHAR(32),
  charge_fee DECIMAL(18,2),
  create_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_merchant_bill (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT,
  state VARCHAR(8),
  month DATE,
  month_desc VARCHAR(64),
  total_amt DECIMAL(18,2),
  spend_amt DECIMAL(18,2),
  spend_detail TEXT,
  create_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  update_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_prd_catge (
  id INT NOT NULL AUTO_INCREMENT,
  categ_name VARCHAR(128),
  categ_dedsc VARCHAR(1024),
  categ_cd VARCHAR(64),
  head_url VARCHAR(512),
  back_icon_url VARCHAR(512),
  back_img_url VARCHAR(512),
  hot_name VARCHAR(128),
  home_show VARCHAR(8),
  state VARCHAR(8),
  order_id INT,
  create_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  update_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_product (
  id INT NOT NULL AUTO_INCREMENT,
  pcode VARCHAR(32),
  pversion VARCHAR(32),
  is_show VARCHAR(8),
  state VARCHAR(8),
  ptype VARCHAR(64),
  name VARCHAR(128),
  desci VARCHAR(1024),
  detal VARCHAR(255),
  head_url VARCHAR(512),
  bkgroud_url VARCHAR(512),
  use_scope TEXT,
  use_method TEXT,
  data_scale TEXT,
  fee_type VARCHAR(32),
  stand_fee INT,
  interface_type VARCHAR(64),
  categ_name VARCHAR(128),
  is_hot VARCHAR(8),
  test_api VARCHAR(512),
  test_cnt INT,
  free_cnt INT,
  pro_api VARCHAR(512),
  login_show VARCHAR(8),
  demo_code TEXT,
  error_code TEXT,
  sign_method TEXT,
  sign_data TEXT,
  input_exam TEXT,
  input_para TEXT,
  output_para TEXT,
  output_exam TEXT,
  create_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  update_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS t_web_merchant_prod (
  id INT NOT NULL AUTO_INCREMENT,
  pcode VARCHAR(32),
  pversion VARCHAR(32),
  merc_id INT,
  unit_price VARCHAR(64),
  fee_type VARCHAR(32),
  stand_fee INT,
  test_cnt INT,
  test_src VARCHAR(255),
  free_cnt INT,
  deal_fee INT,
  use_state VARCHAR(8),
  create_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  update_at DATETIME,
  PRIMARY KEY (id)
) DEFAULT CHARSET=utf8mb4;
-- t_datasvs_* tables, t_web_wxtoken and the view v_web_merchant_bal
-- Amounts are in fen (cents). merc_id is a signed INT everywhere because
-- MerchBalServices.queryBalance casts the view's merc_id to Integer.

CREATE TABLE IF NOT EXISTS t_datasvs_merchant (
  merc_id INT NOT NULL,
  ip_list VARCHAR(1024) NULL,
  PRIMARY KEY (merc_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_merchprod_price (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT NULL,
  prod_cd VARCHAR(32) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_distribute_para (
  id INT NOT NULL AUTO_INCREMENT,
  prod_cd VARCHAR(32) NULL,
  serve_cd VARCHAR(32) NULL,
  dist_value DECIMAL(10, 2) NULL,
  state VARCHAR(16) NULL,
  type VARCHAR(16) NULL,
  create_at DATETIME NULL,
  update_at DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- api_url holds "testUrl,prodUrl", sys_para the UsernamePassword JSON
CREATE TABLE IF NOT EXISTS t_datasvs_supplier (
  id INT NOT NULL AUTO_INCREMENT,
  supp_id INT NULL,
  serve_prd VARCHAR(32) NULL,
  serve_name VARCHAR(128) NULL,
  api_url VARCHAR(1024) NULL,
  sys_para VARCHAR(2048) NULL,
  secret_id VARCHAR(255) NULL,
  secret_key VARCHAR(255) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- data_dt is not in the entity, so the insert leaves it to the default
-- (DatasvsMerchbalMapper.countMerchantInvokeInfo counts yesterday's rows by it)
CREATE TABLE IF NOT EXISTS t_datasvs_supplier_log (
  id INT NOT NULL AUTO_INCREMENT,
  supp_id INT NULL,
  serve_cd VARCHAR(32) NULL,
  request_data MEDIUMTEXT NULL,
  request_para MEDIUMTEXT NULL,
  respons_data MEDIUMTEXT NULL,
  state VARCHAR(16) NULL,
  fee_amt INT NULL,
  orderid INT NULL,
  create_at DATETIME NULL,
  data_dt DATE NULL DEFAULT (CURDATE()),
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_supplier_logt LIKE t_datasvs_supplier_log;

-- daily call totals per supplier service, filled by DatasvsMerchbalMapper.countMerchantInvokeInfo
CREATE TABLE IF NOT EXISTS t_datasvs_merchant_invoke_info (
  id INT NOT NULL AUTO_INCREMENT,
  supp_id INT NULL,
  serve_name VARCHAR(128) NULL,
  fee_amt BIGINT NULL,
  time_amt INT NULL,
  data_dt DATE NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_merchbal (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT NULL,
  bal_amt DECIMAL(18, 2) NULL,
  overdraft_amt DECIMAL(18, 2) NULL,
  data_dt DATE NULL,
  update_at DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_merchbal_log (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id BIGINT NULL,
  debit_amount BIGINT NULL,
  after_amount BIGINT NULL,
  count INT NULL,
  fee INT NULL,
  return_at DATETIME NULL,
  data_dt DATE NULL,
  log_id VARCHAR(64) NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_month_bill (
  id INT NOT NULL AUTO_INCREMENT,
  y_month VARCHAR(7) NULL,
  merc_id INT NULL,
  merc_name VARCHAR(128) NULL,
  prod_code VARCHAR(32) NULL,
  single_price INT NULL,
  total_count INT NULL,
  valid_count INT NULL,
  valid_fee INT NULL,
  adjust_fee INT NULL,
  adjust_count INT NULL,
  actual_fee INT NULL,
  create_at DATETIME NULL,
  update_at DATETIME NULL,
  ack_status INT NULL,
  send_status INT NULL,
  ticket_status INT NULL,
  pay_status INT NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_datasvs_order_log (
  id INT NOT NULL AUTO_INCREMENT,
  merc_id INT NULL,
  req_seq_id VARCHAR(64) NULL,
  prod_cd VARCHAR(32) NULL,
  request_para MEDIUMTEXT NULL,
  respons_data MEDIUMTEXT NULL,
  state VARCHAR(16) NULL,
  fee INT NULL,
  is_fee INT NULL,
  fee_debit_log VARCHAR(64) NULL,
  create_at DATETIME NULL,
  return_at DATETIME NULL,
  data_dt DATE NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- The services insert order rows without data_dt (the entity's insert writes it as NULL),
-- while the daily counts, exports and bills select by data_dt: take it from create_at
CREATE TRIGGER IF NOT EXISTS trg_datasvs_order_log_data_dt BEFORE INSERT ON t_datasvs_order_log
  FOR EACH ROW SET NEW.data_dt = IFNULL(NEW.data_dt, DATE(IFNULL(NEW.create_at, NOW())));

CREATE TABLE IF NOT EXISTS t_datasvs_order_logt LIKE t_datasvs_order_log;

CREATE TABLE IF NOT EXISTS t_web_wxtoken (
  id BIGINT NOT NULL AUTO_INCREMENT,
  token VARCHAR(1024) NULL,
  expire_time DATETIME NULL,
  PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- Daily merchant balance: the day's balance row less that day's billed fees.
-- Needs t_web_merchant (merc_id, company_name), so it goes after that table.
CREATE OR REPLACE VIEW v_web_merchant_bal AS
SELECT a.merc_id AS merc_id,
       d.company_name AS company_name,
       a.data_dt AS data_dt,
       (a.bal_amt - IFNULL(c.out_fee, 0)) AS bal_amt
FROM t_datasvs_merchbal a
  LEFT JOIN (SELECT merc_id, CAST(create_at AS DATE) AS data_dt, SUM(fee) AS out_fee
             FROM t_datasvs_order_log
             WHERE is_fee = 1
             GROUP BY merc_id, CAST(create_at AS DATE)) c
    ON a.merc_id = c.merc_id AND a.data_dt = c.data_dt
  LEFT JOIN t_web_merchant d ON a.merc_id = d.merc_id;
