package com.welrelin.newapi.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Each call appends one entry to a file named after the current day inside logDirectory.
 */
public class ActionLog {
    public static String logDirectory = ""; // 文件路径
    public static String logFileName = ""; // 文件名

    // 待写入的日志队列
    public final static ConcurrentLinkedQueue logQueue = new ConcurrentLinkedQueue<>();

    /**
     * 写入日志，并将其储存在指定的文件夹中。
     *
     * @param logInfo 待写入的日志内容
     */
    public static void writeLog(String logInfo) {
        // 创建存储日志文件夹
        File dirs  = new File(logDirectory);
        // The mkdirs result is only printed. If the folder is still missing, opening the file
        // below throws an IOException, which is caught and printed.
        if (!dirs.exists()) {
            boolean created = dirs.mkdirs();
            System.out.println("创建埃特斯日志文件夹："+created);
        }

        // The name is rebuilt from the current date on every write, so entries go into one
        // yyyyMMdd.txt file per day.
        logFileName = "/" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())) + ".txt"; // 对文件命名使用时间进行命名

        File file = new File(logDirectory + logFileName);
        // 判断日志文件是否存在和大小是否为空
        if (!file.exists() && file.length() < 3) {
            boolean created = false;
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("创建埃特斯日志文件："+created);
        }

        // The file is opened in append mode and closed on every call, also when the write fails,
        // so earlier entries are kept and nothing stays buffered between writes.
        try (Writer fileWriter = new FileWriter(file, true);
             BufferedWriter writer = new BufferedWriter(fileWriter)) {
            writer.write(logInfo); // 写入日志
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
