package com.quariren.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

public class ResultWrite {

    /**
     * Appends the value plus CRLF and creates missing parent folders first. A write failure is
     * thrown as UncheckedIOException; a close failure after the flush is ignored.
     */
    public static void printStringValue(String value, String pathOut) {
        FileWriter fw = null;

        // The absolute form gives a bare file name the working folder as its parent.
        java.io.File file = new java.io.File(pathOut).getAbsoluteFile();
        String dir = file.getParent();// 获取文件和父文件夹字符串形式
        String fName = file.getName();
        java.io.File fdir = new java.io.File(dir);
        if (!fdir.exists()) {// 父文件夹不存在
            fdir.mkdirs();
        }
        String path = dir + File.separator + fName;
        try {
            fw = new FileWriter(path,true);// 每次一行写入
            fw.write(value);
            fw.write("\r\n");//换行
            fw.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
