/*
 * Wraps the COS client library for one-shot object storage work: each storage method builds a
 * fresh COSClient from the passed credentials and region, does one upload, delete or bucket check,
 * and then shuts that client down. The two image upload methods check the multipart file's
 * declared content type, emptiness, size and whether ImageIO can decode it, then upload it under a
 * generated key and return the object URL without its signature query. Other helpers open HTTP
 * streams and read streams into byte arrays. The only state shared between calls is the constant
 * list of accepted image types.
 */
package com.quariren.common.utils.COSUtils;

import com.quariren.integration.data.BaseException;
import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.exception.CosClientException;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.ObjectMetadata;
import com.qcloud.cos.model.PutObjectRequest;
import com.qcloud.cos.model.PutObjectResult;
import com.qcloud.cos.model.StorageClass;
import com.qcloud.cos.region.Region;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
@Configuration
public class COSClientUtil{

    /**
     * Builds the base URL from the bucket name and a fixed domain, so the region passed elsewhere
     * plays no part here; uploadFile appends "/" and the key to this host to form its return
     * value.
     */
    private static String getHost(String bucketName){
        return  "https://"+bucketName+".cossh.myqcloud.com";
    }
    //支持的图片格式集合
    private static final List<String> imageContentTypes = Arrays.asList("image/png", "image/jpeg", "image/bmp");

    /**
     * Every call returns a new client that the caller owns, so each caller must call shutdown to
     * stop that client's background threads.
     */
    public static COSClient getCosClient(String secretId,String secretKey,String regionId) {
        // 初始化用户身份信息(secretId, secretKey)
        COSCredentials cred = new BasicCOSCredentials(secretId, secretKey);
        // 设置bucket的区域
        ClientConfig clientConfig = new ClientConfig(new Region(regionId));
        // 3 生成cos客户端
        return new COSClient(cred, clientConfig);
    }

    /**
     * The checks run in order: declared content type, then emptiness, then a 1 MiB limit (1048576
     * = 1024 * 1024 bytes), then a full ImageIO decode. Any failure throws BaseException before a
     * client is created.
     */
    public static String uploadImage(MultipartFile file,String secretId,String secretKey,String regionId,String bucketName) {

        //判断提交的文件是否是图片
        String contentType = file.getContentType();
        if (!imageContentTypes.contains(contentType)) {
            throw new BaseException("不支持的文件类型");
        }
        //判断是否为空
        if (file.isEmpty()) {
            throw new BaseException("文件不存在");
        }
        //判断文件大小
        if (file.getSize() > 1048576) {
            throw new BaseException("文件过大");
        };
        String originalFilename = file.getOriginalFilename();
        // Keeps the extension with its dot, so "a.b.png" gives ".png". A name with no dot makes
        // lastIndexOf return -1, and substring then throws.
        String suffix = originalFilename.substring(originalFilename.lastIndexOf("."));
        BufferedImage image = null;
        try (InputStream in = file.getInputStream()) {
            // ImageIO returns null when no reader can decode the bytes, so the content is checked,
            // not only the declared type. ImageIO leaves the stream open, so it is closed here.
            image = ImageIO.read(in);
        } catch (IOException e) {
            throw new BaseException("不支持的文件类型");
        }
        if (image == null) {
            throw new BaseException("不支持的文件类型");
        }
        // Date.toString() has second resolution, so a UUID keeps two keys built in the same second apart.
        String key = "nzznWebShow/"+new Date().toString() + "-" + UUID.randomUUID() + suffix;
        // 生成cos客户端
        COSClient cosClient = getCosClient(secretId,secretKey,regionId);
        String url=null;
        try {
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The file is read a second time for the upload, because the decode above consumed and
            // closed its own stream.
            InputStream inputStream = file.getInputStream();
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, inputStream, objectMetadata);
            cosClient.putObject(putObjectRequest);
            // The expiry is 3000000 ms, which is 50 minutes ahead. It only shapes the signature,
            // and the signature is cut off below.
            Date expiration = new Date(new Date().getTime() + 3000000);
            URL urlresp = cosClient.generatePresignedUrl(bucketName, key, expiration);
            // 去掉签名参数，返回url路径
            url=urlresp.toString().substring(0,urlresp.toString().indexOf("?"));
        } catch (IOException e) {
            // Only IOException is mapped to BaseException here; other exceptions pass through
            // after the finally block shuts the client down.
            throw new BaseException("上传失败");
        }finally {
            // 关闭客户端(关闭后台线程)
            cosClient.shutdown();
        }
        return url;
    }

    /**
     * Uploads a local file under a key the caller chooses, using the infrequent-access storage
     * class. It prints a 50-minute presigned URL and the ETag and returns nothing. Service errors
     * and client errors both become BaseException with the exception text appended.
     */
    public static void upload(String cloudfileName, File localFile,String secretId,String secretKey,String regionId,String bucketName){
        COSClient cosClient=getCosClient(secretId,secretKey,regionId);
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, cloudfileName,localFile);
        putObjectRequest.setStorageClass(StorageClass.Standard_IA); //低频存储
        try {
            PutObjectResult putObjectResult=cosClient.putObject(putObjectRequest);
            Date expiration=new Date(System.currentTimeMillis()+3000000);
            URL url=cosClient.generatePresignedUrl(bucketName,cloudfileName,expiration);
            System.out.println("图片在COS服务器上的url:"+url);
            String etag=putObjectResult.getETag();
            System.out.println("etag = "+etag);
        } catch (CosServiceException e) {
            throw new BaseException("上传失败"+e);
        } catch (CosClientException e) {
            throw new BaseException("上传失败"+e);
        } finally {
            //关闭客户端（关闭后台线程）
            cosClient.shutdown();
        }
    }
    /**
     * Unlike the other uploads, errors are printed and swallowed. On failure backUrl keeps its
     * initial value, and the host-plus-key URL is only set after putObject returns.
     */
    public static String uploadFile(byte[] bytes, String fileName, String secretId,String secretKey,String regionId,String bucketName){
        String backUrl = "";//返回的地址
        ObjectMetadata metadata = new ObjectMetadata();
        // Setting the length from the array gives the SDK the exact size of the stream.
        metadata.setContentLength(bytes.length);
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, fileName, new ByteArrayInputStream(bytes),metadata);
        putObjectRequest.setStorageClass(StorageClass.Standard_IA); //低频存储
        // 3 上传文件
        COSClient cosClient = getCosClient(secretId,secretKey,regionId);
        try {
            cosClient.putObject(putObjectRequest);
            backUrl = getHost(bucketName) + "/" + fileName;
        } catch (CosServiceException e) {
            e.printStackTrace();
        } catch (CosClientException e) {
            e.printStackTrace();
        }
        // 关闭客户端(关闭后台线程)
        cosClient.shutdown();
        return backUrl;
    }


    /**
     * The key must match the one used at upload. Client errors are printed and rethrown unchanged,
     * and the client is shut down either way.
     */
    public static void deleteFile(String key,String secretId,String secretKey,String regionId,String bucketName){
        COSClient cc = getCosClient(secretId,secretKey,regionId);
        try {
            // 2.传入要删除的文件名--与上传时要保持一致
            cc.deleteObject(bucketName, key);
        } catch (CosClientException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // 3.关闭客户端
            cc.shutdown();
        }
    }

    /**
     * 判断 cos 中是否有指定名称的 bucket
     *
     * @param secretId   密钥 ID
     * @param secretKey  密钥
     * @param regionId   地域简称
     * @param bucketName Bucket 名称
     * @return true: Bucket 存在，false: Bucket 不存在
     * @throws CosClientException
     */
    public static boolean doesBucketExist(String secretId,String secretKey,String regionId,String bucketName)
            throws CosClientException, CosServiceException {
        COSClient cc = getCosClient(secretId,secretKey,regionId);
        try {
            // The return leaves through finally, so shutdown runs after the answer is obtained.
            return cc.doesBucketExist(bucketName);
        } finally {
            cc.shutdown();
        }
    }



    /**
     * Same flow as uploadImage, but with its own accepted-type list and a 600 KiB limit (600 *
     * 1024 = 614400 bytes). The extension is taken before the size check, so a name without a dot
     * fails first.
     */
    public static String uploadPhoto(MultipartFile file,String secretId,String secretKey,String regionId,String bucketName) {

        // This list differs from the shared imageContentTypes list and is used only by this method.
        List<String> photoContentTypes = Arrays.asList("image/png", "image/jpeg", "image/bmp","image/jpgS");

        //判断提交的文件是否是图片
        String contentType = file.getContentType();
        if (!photoContentTypes.contains(contentType)) {
            throw new BaseException("不支持的文件类型");
        }
        //判断是否为空
        if (file.isEmpty()) {
            throw new BaseException("文件不存在");
        }
        String originalFilename = file.getOriginalFilename();
        String suffix = originalFilename.substring(originalFilename.lastIndexOf("."));
        //判断是否超过600K
        if (file.getSize() > 600 * 1024) {
            throw new BaseException("文件过大");
        }
        BufferedImage image = null;
        try (InputStream in = file.getInputStream()) {
            image = ImageIO.read(in);
        } catch (IOException e) {
            throw new BaseException("不支持的文件类型");
        }
        if (image == null) {
            throw new BaseException("不支持的文件类型");
        }
        // Concatenation calls Date.toString, so the key has the same form as in uploadImage.
        String key = "nzznWebShow/"+new Date() + "-" + UUID.randomUUID() + suffix;

        // 1 初始化用户身份信息(secretId, secretKey)
        COSClient cosClient = getCosClient(secretId,secretKey,regionId);
        String url=null;
        try {
            // 3 上传文件，指定文件上传到 COS 上的路径，即对象键
            ObjectMetadata objectMetadata = new ObjectMetadata();
            InputStream inputStream = file.getInputStream();
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, inputStream, objectMetadata);
            cosClient.putObject(putObjectRequest);
            Date expiration = new Date(new Date().getTime() + 3000000);
            URL urlresp = cosClient.generatePresignedUrl(bucketName, key, expiration);
            // 去掉签名参数，返回url路径
            url=urlresp.toString().substring(0,urlresp.toString().indexOf("?"));
        } catch (IOException e) {
            throw new BaseException("上传失败");
        }finally {
            // 关闭客户端(关闭后台线程)
            cosClient.shutdown();
        }
        return url;
    }

    /**
     * Returns the open response body when the reply is 200, with 5-second connect and read
     * timeouts. Any other status, or an IOException, yields null, so callers must check for null
     * and close the stream.
     */
    public static InputStream getImageStream(String url){
        try {
            HttpURLConnection connection=(HttpURLConnection)new URL(url).openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
                return null;
            }
            InputStream inputStream=connection.getInputStream();
            System.out.println("进入图片获取***"+inputStream);
            return inputStream;
        } catch (IOException e) {
            System.out.println("获取网络图片出现异常，图片路径为："+url);
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 将流转换为byte数组
     * @param is
     * @return
     * @throws Exception
     */
    private static byte[] readBytes(InputStream is) throws Exception{
        // available() is only an estimate of the bytes readable without blocking. A null stream,
        // or one reporting nothing available, gives an empty array.
        if(is == null || is.available() < 1){
            return new byte[0];
        }
        byte[] buff = new byte[8192];

        // The array is sized once from available(). Math.min caps each copy at the space left, so
        // the array never overflows. pos still advances by the full read count, so once it reaches
        // the array length, count is zero or negative and later reads are not copied. For example,
        // available()=10000 with reads of 8192 and 1808 fills all 10000 bytes.
        byte[] result = new byte[is.available()];
        BufferedInputStream in=new BufferedInputStream(is);

        int pos=0;
        int nch=0;
        while((nch=in.read(buff,0,buff.length))!=-1){
            int count = Math.min(nch, result.length - pos);
            if (count > 0) {
                System.arraycopy(buff, 0, result, pos, count);
            }
            pos+=nch;
        }
        System.out.println("byte长度为："+result.length);
        // Closing the buffered wrapper also closes the stream that was passed in.
        in.close();
        return result;
    }

    /**
     * 通过url返回一个输入流
     * 参数是图片路径
     */
    public static InputStream getInputStreamByUrl(String urlStr) {
        // An IOException leaves in as null, so a bad URL or a failed connection returns null.
        // Unlike getImageStream, no status check or timeout is applied.
        DataInputStream in = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            in = new DataInputStream(conn.getInputStream());
        } catch (IOException e) {
        }
        System.out.println("转换完成"+in);
       return in;
    }

    /**
     * Reads in 4 KiB chunks until end of stream and returns everything read. The stream is not
     * closed, so the caller keeps ownership of it.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }


}
