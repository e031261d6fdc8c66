/*
 * Wraps COSClientUtil image, photo, raw-byte uploads and deletes with the region, bucket and
 * credentials injected from cos.* properties. Each method catches any exception and returns the
 * string "error" instead of throwing, so callers must compare the result against that sentinel. On
 * success, uploads return whatever URL COSClientUtil gives back.
 */
package com.quariren.service.impl;

import com.quariren.common.utils.COSUtils.COSClientUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class COSFileService {
    @Value("${cos.region}")
    private String regionId;

    @Value("${cos.bucketName}")
    private String bucketName;

    @Value("${cos.accessKey}")
    private String secretId;

    @Value("${cos.secretKey}")
    private String secretKey;

    @Value("${cos.key}")
    private String KEY;

    private String host = "https://"+bucketName+".cossh.myqcloud.com";

    //log句柄
    private static final Logger logger = LoggerFactory.getLogger(COSFileService.class);


    /**
     * 上传图片
     * @param imageFile
     * @return
     */
    public String uploadImageFile(MultipartFile imageFile){
        // Stays "error" if uploadImage throws, and the exception itself is not logged, only a
        // fixed message.
        String url = "error";
        try{
            url = COSClientUtil.uploadImage(imageFile, secretId, secretKey, regionId, bucketName);
        }catch (Exception e){
            logger.info("上传失败");
        }
        return url;
    }

    /**
     * 删除图片
     */
    public  String deleteFile(String fileName) {
        // Returns "success" only when deleteFile completes without throwing; the result carries no
        // URL.
        String result = "error";
        try {
            COSClientUtil.deleteFile(fileName,secretId, secretKey, regionId, bucketName);
            result = "success";
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public String uploadPhoto(MultipartFile file) {
        String url = "error";
        try{
            url = COSClientUtil.uploadPhoto(file, secretId, secretKey, regionId, bucketName);
        }catch (Exception e){
            logger.info("上传失败");
        }
        return url;
    }


    /**
     * The bytes are stored under the caller-chosen fileName, and any failure again yields "error".
     */
    public String uploadFile(byte[] bytes,String fileName) {
        String url = "error";
        try{
            url = COSClientUtil.uploadFile(bytes,fileName, secretId, secretKey, regionId, bucketName);
        }catch (Exception e){
            logger.info("上传失败");
        }
        return url;
    }
}
