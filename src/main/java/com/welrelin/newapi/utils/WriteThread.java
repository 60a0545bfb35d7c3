/*
 * Drains ActionLog's queue on its own thread, writing each polled entry until the queue is empty,
 * and then clears the static running flag.
 */
package com.welrelin.newapi.utils;

public class WriteThread extends Thread{
    public static boolean running = false;

    public WriteThread() {
        running = true;
    }

    @Override
    public final void run() {
        running = true;
        while (true){
            if (ActionLog.logQueue.isEmpty()) {
                running = false;
                break;
            }
            try {
                ActionLog.writeLog((String)ActionLog.logQueue.poll());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
