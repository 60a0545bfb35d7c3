package com.welrelin.newapi.BleUtils;

/**
 * Shared settings, written by ArtcObuManger.InitSDK before ArtcBleManage.init.
 */
public class ArtcBleConfig {
    // 日志开关（logcat与日志文件）
    public boolean debugMode;
    public String bluetoothTag;
    // 每次连接尝试的超时(ms)：connect用connectOutTime，reconnect用reConnectOutTime
    public long connectOutTime;
    public long reConnectOutTime;
    // 连接尝试次数上限
    public int maxConnectCount;
    public int deviceType;
}
