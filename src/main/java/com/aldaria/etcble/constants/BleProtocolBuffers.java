/*
 * Holds the library's shared protocol state as public static fields: flags, counters, timeout, raw
 * byte buffers and one preallocated bean per response type. Every field is reached through the
 * class, so each instance and buffer is shared process-wide, and its contents persist from one use
 * to the next.
 */
package com.aldaria.etcble.constants;

import com.aldaria.etcble.bean.CardAuthData;
import com.aldaria.etcble.bean.CardBalanceBean;
import com.aldaria.etcble.bean.CardDetailBean;
import com.aldaria.etcble.bean.CardInfoShort;
import com.aldaria.etcble.bean.CardInitInfo;
import com.aldaria.etcble.bean.CardReadInfo;
import com.aldaria.etcble.bean.CardResponseBean;
import com.aldaria.etcble.bean.CardSignBean;
import com.aldaria.etcble.bean.CardStatusBean;
import com.aldaria.etcble.bean.CommandBuffer;
import com.aldaria.etcble.bean.CommandCache;
import com.aldaria.etcble.bean.CommandHeader;
import com.aldaria.etcble.bean.DataBlock;
import com.aldaria.etcble.bean.ExtendedCardInfo;
import com.aldaria.etcble.bean.FileBuffer;
import com.aldaria.etcble.bean.LargePacket;
import com.aldaria.etcble.bean.LoadCreditInitResult;
import com.aldaria.etcble.bean.LoadCreditResult;
import com.aldaria.etcble.bean.SessionKey;
import com.aldaria.etcble.bean.ShortHeader;

public class BleProtocolBuffers {

    /**
     * The only volatile field here, so a write from one thread is seen by readers on other threads
     * without locking; none of the other fields have this guarantee.
     */
    public static volatile boolean replyReady = false;
    public static int packetCount = 0;
    public static int receivedCount = 0;
    /**
     * Changing this later has no effect on frameBuffers, which is sized from it once during class
     * initialization.
     */
    public static int MAX_FRAMES = 20;
    /**
     * Each bean below is created once when the class loads and is then shared, so whatever is
     * written into one stays visible to every later reader until it is overwritten.
     */
    public static LargePacket frameConfig = new LargePacket();
    public static ShortHeader dataFrame = new ShortHeader();
    public static ExtendedCardInfo cardInfoFrame=new ExtendedCardInfo();
    public static CardReadInfo fileHeaderFrame=new CardReadInfo();
    public static CardBalanceBean balanceFrame=new CardBalanceBean();
    public static CardInfoShort sysInfoFrame=new CardInfoShort();
    public static CardResponseBean transactionFrame=new CardResponseBean();
    public static CardDetailBean consumeFrame=new CardDetailBean();
    public static CardSignBean ownerFrame=new CardSignBean();
    public static DataBlock versionFrame=new DataBlock();
    public static CardAuthData responseFrame=new CardAuthData();
    public static FileBuffer commandFrame=new FileBuffer();
    public static CommandCache dirFrame=new CommandCache();
    public static CommandBuffer ackFrame=new CommandBuffer();
    public static SessionKey replyFrame=new SessionKey();
    public static CardInitInfo infoFrame=new CardInitInfo();
    public static CardStatusBean esamInfoFrame=new CardStatusBean();
    public static CommandHeader keyFrame=new CommandHeader();
    public static LoadCreditInitResult loadCreditInitResult=new LoadCreditInitResult();
    public static LoadCreditResult loadCreditResult=new LoadCreditResult();
    /**
     * Twenty rows of 260 bytes each, sized from MAX_FRAMES's initial value.
     */
    public static byte[][] frameBuffers = new byte[MAX_FRAMES][260];
    /**
     * 3000 ms, that is three seconds.
     */
    public static long replyTimeoutMs = 3000L;
    /**
     * A fixed 1400-byte array, with readOffset tracking a position in it from zero.
     */
    public static byte[] readBuffer = new byte[1400];
    public static int readOffset = 0;
    /**
     * Starts true, so the first packet is the expected case before anything has been received.
     */
    public static boolean awaitingFirstPacket = true;
    public static int packetIndex = 0;
    public static int packetLength = 0;
    public static int receivedLength = 0;

}
