/*
 * Static file helpers that append text to a file, empty a file, read a whole text file into a
 * StringBuilder, and ask the Android media scanner to index a path and everything under it. The
 * file methods catch I/O errors, print the stack trace, and return false or whatever was read by
 * then.
 */
package com.example.obulibrary.com.obu.log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件操作类
 */

public class CZFileUtil {

    /**
     * 实现写文件
     *
     * @param path
     * @param content 写入内容
     * @return success true, fail false
     */
    public static boolean write(String path, String content) {
        // Always adds a trailing newline, so each call writes one line.
        return write(path, content, true);
    }


    public static boolean write(String path, String content, boolean appendNewline) {
        FileWriter fwriter = null;
        try {
            File file = new File(path);
            // getParentFile returns null for a bare name such as "log.txt", and the
            // NullPointerException from pFile.exists() is not caught by the IOException handler.
            File pFile = file.getParentFile();
            //如果文件夹不存在，创建文件夹
            if (!pFile.exists()) {
                // The mkdirs result is not checked; if it fails, opening the writer throws
                // IOException and the method returns false.
                pFile.mkdirs();
            }
            //如果文件不存在，创建文件
            if (!file.exists()) {
                file.createNewFile();
            }
            // true = append file
            fwriter = new FileWriter(path, true);
            fwriter.write(content);
            if (appendNewline) {
                fwriter.write("\n");
            }
            fwriter.flush();
            // Returned once flush succeeds; an exception during close in the finally block is
            // printed but does not change this result.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 清理文件内容
     * @param path 文件路径
     * @return 是否成功
     */
    public static boolean clear(String path){
        FileOutputStream fos = null;

        try{
            // Opening with append false truncates the file to zero length and creates it if
            // absent; a missing parent directory gives FileNotFoundException and false.
            fos = new FileOutputStream(path, false);     //不追加
            //字符串转字节数组
            byte[] writeText = new String("").getBytes();
            fos.write(writeText);
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }


    /**
     * 实现文件读取
     *
     * @param strFilePath 文件路径及文件名
     * @return StringBuilder
     */
    public static StringBuilder read(String strFilePath) {
        // A file that is absent or cannot be opened returns this empty builder, so callers cannot
        // tell a missing file from an empty one.
        StringBuilder content = new StringBuilder();
        File file = new File(strFilePath);
        BufferedReader reader = null;
        try {
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if(reader == null){
            return content;
        }
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and one "\n" is added back per line, so
                // "a\r\nb" comes back as "a\nb\n", always ending in a newline when not empty.
                content.append(line + "\n");
            }
        } catch (IOException ex) {
            // On a read error the lines gathered so far are still returned.
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 刷新目录，即通知媒体扫描
     *
     * @param dirPath
     * @param context
     */
    public static void refreshDir(String dirPath, Context context) {
        File dirFile = new File(dirPath);
        listDir(context, dirFile);
    }

    /**
     * 递归通知媒体扫描文件及子目录
     *
     * @param t_context
     * @param f
     */
    private static void listDir(Context t_context, File f) {
        // One broadcast is sent per path: the starting path itself and, through recursion, every
        // file and subdirectory below it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        t_context.sendBroadcast(intent);
        if (f.isDirectory()) {
            // listFiles returns null for a directory that cannot be listed, which ends recursion
            // on that branch.
            File[] filelist = f.listFiles();
            if (filelist != null && filelist.length > 0) {
                for (int i = 0; i < filelist.length; i++) {
                    listDir(t_context, filelist[i]);
                }
            }
        }
    }
}
