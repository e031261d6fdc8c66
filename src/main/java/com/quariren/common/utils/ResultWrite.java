package com.quariren.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ResultWrite {

    /**
     * Appends the value plus CRLF and creates missing parent folders first. Write and close
     * failures are swallowed, so the caller gets no signal that nothing was written.
     */
    public static void printStringValue(String value, String pathOut) {
        FileWriter fw = null;

        java.io.File file = new java.io.File(pathOut);
        // A bare file name has no parent, so this is null and new File(dir) throws
        // NullPointerException.
        String dir = file.getParent();// 获取文件和父文件夹字符串形式
        String fName = file.getName();
        java.io.File fdir = new java.io.File(dir);
        if (!fdir.exists()) {// 父文件夹不存在
            fdir.mkdirs();
        }
        String path = dir + '\\' + fName;
        try {
            fw = new FileWriter(path,true);// 每次一行写入
            fw.write(value);
            fw.write("\r\n");//换行
            fw.flush();
        } catch (IOException e) {
            // 写入失败时忽略
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
    }

}
