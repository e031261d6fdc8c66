<html>
<body>
<p>您好，商户 ${mercId} 申请的产品已开通。</p>
<p>产品名称：${productName!}</p>
<p>产品编号：${prodCd!}</p>
<p>商户密钥：${secretKey!}</p>
<p>测试次数：${testCnt}</p>
<p>接口示例代码见附件 javademo.rar。</p>
</body>
</html>
