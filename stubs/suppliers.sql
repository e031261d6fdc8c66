-- Supplier rows (t_datasvs_supplier) of the six data products, pointing at the stand-in
-- (stubs/StandIn.java) on 127.0.0.1:8082. api_url is "testUrl,prodUrl"; S050 also keeps its secret
-- id and SM4 key as "test,prod". Run after the schema exists; safe to run again.
DELETE FROM t_datasvs_supplier WHERE serve_prd IN ('S045', 'S046', 'S047', 'S048', 'S049', 'S050');
INSERT INTO t_datasvs_supplier (supp_id, serve_prd, serve_name, api_url, sys_para, secret_id, secret_key) VALUES
(88888, 'S045', '保险消费能力', 'http://127.0.0.1:8082/supplier/consumeablity/test,http://127.0.0.1:8082/supplier/consumeablity/prod', '{"username":"s045-user","password":"s045-pass"}', 'S045', 's045-key'),
(88888, 'S046', '风险管控评估指数', 'http://127.0.0.1:8082/supplier/indexv2/test,http://127.0.0.1:8082/supplier/indexv2/prod', '{"username":"s046-user","password":"s046-pass"}', 'S046', 's046-key'),
(88888, 'S047', '高净值个险指数', 'http://127.0.0.1:8082/supplier/highWorthV1/test,http://127.0.0.1:8082/supplier/highWorthV1/prod', '{"username":"s047-user","password":"s047-pass"}', 'S047', 's047-key'),
(88888, 'S048', '雇佣关系', 'http://127.0.0.1:8082/supplier/employment/test,http://127.0.0.1:8082/supplier/employment/prod', '{"username":"s048-user","password":"s048-pass"}', 'S048', 's048-key'),
(88888, 'S049', '客户分层评分', 'http://127.0.0.1:8082/supplier/customerScoring/test,http://127.0.0.1:8082/supplier/customerScoring/prod', '{"username":"s049-user","password":"s049-pass"}', 'S049', 's049-key'),
(88888, 'S050', '涉车信息', 'http://127.0.0.1:8082/supplier/financialBankBySearch/test,http://127.0.0.1:8082/supplier/financialBankBySearch/prod', '{"username":"s050-test","password":"s050-test-pass","username0":"s050-prod","password0":"s050-prod-pass"}', 'S050T,S050P', '0123456789abcdeffedcba9876543210,00112233445566778899aabbccddeeff');
