/*
 * Static facade that turns app requests into broadcast Intents for CommService, after checkBLE
 * passes where it is checked. The command builders fix a sequence number, pick a type byte and lay
 * out the payload as the start address followed by data or a length. They then funnel into
 * finalSendCommand, which broadcasts the Command, inside this package only, to either the queued
 * or the direct action. It also records the callback in a static SparseArray keyed by sequence,
 * and getCallback later takes each callback out once. Sequences are fixed per request type, so
 * repeating a request before its reply replaces the earlier callback.
 */
package com.sylalix.sbs.electrombile.comm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.sylalix.sbs.electrombile.comm.BaseCommand.TransmitterCallBack;
import com.sylalix.sbs.electrombile.module.login.activity.LoadingActivity;
import com.sylalix.sbs.electrombile.utils.utils.JStringUtil;

/**
 * 通信辅助类，用以外界操作
 *
 */
public class CommHelper {

    /*#################### 函数相关 ####################*/
    // 校验用户命令
    public static final byte CMD_TYPE_VALIDATE_USER = (byte) 0x09;
    // 单字节（一个）只读的命令
    public static final byte CMD_TYPE_READ_SINGLE_OR = (byte) 0x01;
    // 连续的多个字节的只读命令
    public static final byte CMD_TYPE_READ_CONTINUE_OR = (byte) 0x02;
    // 单字节（一个）可读可该的命令
    public static final byte CMD_TYPE_READ_SINGLE_RW = (byte) 0x03;
    // 连续的多个字节的可读可该的命令
    public static final byte CMD_TYPE_READ_CONTINUE_RW = (byte) 0x04;
    // 向指定的单字节写命令
    public static final byte CMD_TYPE_WRITE_SINGLE = (byte) 0x05;
    // 向指定的多字节写命令
    public static final byte CMD_TYPE_WRITE_CONTINUE = (byte) 0x06;

    // 用来存放指令的序号和回调函数
    private static final SparseArray<TransmitterCallBack<Command>> mAllCallbacks = new SparseArray<>(10);

    /**
     * 设置断开连接后是否需要重连
     *
     * @param ctx
     * @param needReconnect     是否需要重连
     */
    public static boolean setNeedReconnect(Context ctx,boolean needReconnect) {
        // Fire-and-forget broadcast: true is returned without any confirmation from the service.
        Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_SET_VALUE);
        intent.putExtra(CommService.EXTRA_NEED_RECONNECT, needReconnect);

        ctx.sendBroadcast(intent);

        return true;
    }

    /**
     * 连接设备
     *
     * @param ctx
     * @param device            设备
     * @param needReconnect     是否需要重连
     */
    public static boolean connectDevice(Context ctx,BluetoothDevice device, boolean needReconnect) {
        // When checkBLE fails, nothing is broadcast and false is returned.
        if (!CommHelper.checkBLE(ctx)) {
            return false;
        }

        Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_CONNECT_DEVICE);
        // The device travels as a Parcelable extra alongside the reconnect flag.
        intent.putExtra(CommService.EXTRA_DEVICE, device);
        intent.putExtra(CommService.EXTRA_NEED_RECONNECT, needReconnect);

        ctx.sendBroadcast(intent);

        return true;
    }

    /**
     * 断开设备，不需要重连
     *
     * @param ctx
     */
    public static void disconnectDevice(Context ctx) {
        // The single-argument forms disconnect and close without requesting a reconnect.
        disconnectDevice(ctx, false);
    }

    /**
     * 断开设备，可以选择是否需要重连
     *
     * @param ctx
     * @param needReconnect
     */
    public static void disconnectDevice(Context ctx,boolean needReconnect) {
        // Uses a different action from closeGatt, but carries the same reconnect extra.
        Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_DISCONNECT_DEVICE);
        intent.putExtra(CommService.EXTRA_NEED_RECONNECT, needReconnect);

        ctx.sendBroadcast(intent);
    }

    /**
     * 断链，不需要重连
     *
     * @param ctx
     */
    public static void closeGatt(Context ctx) {
        closeGatt(ctx, false);
    }

    /**
     * 断链
     *
     * @param ctx
     * @param needReconnect
     */
    public static void closeGatt(Context ctx,boolean needReconnect) {
        Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_CLOSE_GATT);
        intent.putExtra(CommService.EXTRA_NEED_RECONNECT, needReconnect);

        ctx.sendBroadcast(intent);
    }

    /**
     * 扫描设备
     */
    public static boolean startScanDevice(Context ctx) {
        if (!CommHelper.checkBLE(ctx)) {
            return false;
        }

        Intent intent = new Intent(CommService.GPS_BROADCAST_IN_ACTION_START_SCAN_DEVICE);
        ctx.sendBroadcast(intent);

        return true;
    }

    public static void stopScanDevice(Context ctx) {
        ctx.sendBroadcast(new Intent(CommService.GPS_BROADCAST_IN_ACTION_STOP_SCAN_DEVICE));
    }

    /**
     * 发送校验用户命令
     *
     * @param ctx
     * @param password
     * @param cb
     * @return 大于0表示是成功的
     */
    public static int sendValidateUserCommand(Context ctx,String password, TransmitterCallBack<Command> cb) {
        // Sequence 64 is the callback key. This is the only builder here that uses sendCommand,
        // the direct send action, instead of the queued one.
        Integer sequence = 64;
        // 发送命令
        Command c = new Command(sequence, "AAAAAAAAAA", CMD_TYPE_VALIDATE_USER, JStringUtil.string2ByteArray(password));
        return CommHelper.sendCommand(ctx,c, cb);
    }

    /**
     * 发送开锁,关锁命令
     *
     * @param ctx
     * @param lockStatue
     * @param cb
     * @return
     */
    public static int sendWriteLockCommand(Context ctx,byte lockStatue, TransmitterCallBack<Command> cb) {
        Integer sequence = 70;
        byte addr = (byte) 0x01;
        // The payload becomes the two bytes [0x01, lockStatue] with type 0x05.
        return sendWriteSingleCommand(ctx,sequence, addr, lockStatue, cb);
    }

    /**
     * 发送修改密码命令
     *
     * @param ctx
     * @param newPassword
     * @param cb
     * @return
     */
    public static int sendWritePasswordCommand(Context ctx,String newPassword, TransmitterCallBack<Command> cb) {
        Integer sequence = 71;
        byte addr = (byte) 0x02;
        // The payload is 0x02 followed by the bytes JStringUtil.string2ByteArray produces for the
        // new password.
        return sendWriteContinueCommand(ctx,sequence, addr, JStringUtil.string2ByteArray(newPassword), cb);
    }

    /**
     * 读取出厂日期
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadProductDateCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 72;
        byte addr = 0x78;
        int length = 2;
        // The payload is [0x78, 2] with the read-only type 0x02.
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 发送读取获取电池健康状态命令,为0x00~0xFF, 返回字节数 1
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendHealthStateCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 73;
        byte addr = (byte) 0x24;
        return sendReadSingleCommand(ctx,sequence, addr, cb, true);
    }

    /**
     * 读取车辆锁状态, HEX=>(0x00/0x01 关/开锁)
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadLockCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 80;
        byte addr = (byte) 0x01;
        // Passing false selects the read/write type 0x03 instead of 0x01.
        return sendReadSingleCommand(ctx,sequence, addr, cb, false);
    }

    /**
     * 读取RSOC、RM和TEMP，（剩余的电池容量、电池量、电池组温度 三合一）
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadRSOCAndRMAndTEMPCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 81;
        byte addr = (byte) 0x00;
        int length = 20;
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 读取累计RM放电量
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadTotalRMCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 86;
        byte addr = (byte) 0x0D;
        return sendReadSingleCommand(ctx,sequence, addr, cb, false);
    }

    /**
     * 读取控制状态，保护状态，管理状态的命令
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadStatueCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 82;
        byte addr = (byte) 0x42;
        int length = 4;
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 读取单节电池电压的命令
     *
     * @param ctx
     * @param cellCount 电池个数
     * @param cb
     * @return
     */
    public static int sendReadPerCellVoltagesCommand(Context ctx,int cellCount, TransmitterCallBack<Command> cb) {
        Integer sequence = 83;
        byte addr = (byte) 0x26;
        // Two bytes per cell, for example 16 cells gives 32. The value is later cast to a byte, so
        // counts above 63 give lengths over 127 that wrap negative, for example 70 cells gives
        // 140, which becomes -116.
        int length = cellCount * 2;
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 读取电池组详细信息命令
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadDetailedInfoCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 84;
        byte addr = (byte) 0x00;
        int length = 32;
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 电池当前电流VPACK电池组总电压的命令
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendCurrentAndVPACKCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 87;
        byte addr = (byte) 0x18;
        int length = 6;
        return sendReadContinueCommand(ctx,sequence, addr, length, cb, true);
    }

    /**
     * 电池个数的命令
     *
     * @param ctx
     * @param cb
     * @return
     */
    public static int sendReadCellCountCommand(Context ctx,TransmitterCallBack<Command> cb) {
        Integer sequence = 85;
        byte addr = (byte) 0x25;
        return sendReadSingleCommand(ctx,sequence, addr, cb, true);
    }

    /*#################### 四大基本的命令 ####################*/
    /**
     * 向指定的单字节地址写入值
     *
     * @param ctx
     * @param sequence 标识
     * @param startAddr     单地址
     * @param data
     * @param transmitterCallBack
     * @return
     */
    public static int sendWriteSingleCommand(Context ctx,Integer sequence, byte startAddr, byte data, TransmitterCallBack<Command> transmitterCallBack) {
        // The payload is exactly two bytes: the address, then the value.
        Command command = new Command(sequence, null, CMD_TYPE_WRITE_SINGLE, new byte[]{startAddr, data});
        return sendCommandBaseQueue(ctx,command, transmitterCallBack);
    }

    /**
     * @param ctx
     * @param sequence 标识
     * @param startAddr  开始地址
     * @param datas  根据startAddr来放置值
     * @param transmitterCallBack
     * @return
     */
    public static int sendWriteContinueCommand(Context ctx,Integer sequence, byte startAddr, byte[] datas, TransmitterCallBack<Command> transmitterCallBack) {
        // One extra slot for the address. For example, three data bytes give a four-byte payload,
        // and null data gives just [startAddr].
        int len = datas != null ? datas.length : 0;
        len += 1;
        byte[] tempData = new byte[len];
        tempData[0] = startAddr;
        if (datas != null) {
            System.arraycopy(datas, 0, tempData, 1, datas.length);
        }

        Command command = new Command(sequence, null, CMD_TYPE_WRITE_CONTINUE, tempData);
        return sendCommandBaseQueue(ctx,command, transmitterCallBack);
    }

    /**
     * 读取单字节的值
     *
     * @param ctx
     * @param sequence   标识
     * @param startAddr       起始地址
     * @param callBack
     * @param isCMD_TYPE_READ_SINGLE_OR 是否为只读
     * @return
     */
    public static int sendReadSingleCommand(Context ctx,Integer sequence, byte startAddr, TransmitterCallBack<Command> callBack, boolean isCMD_TYPE_READ_SINGLE_OR) {
        Command command = new Command(sequence, null, isCMD_TYPE_READ_SINGLE_OR ? CMD_TYPE_READ_SINGLE_OR : CMD_TYPE_READ_SINGLE_RW, new byte[]{startAddr});
        return sendCommandBaseQueue(ctx,command, callBack);
    }

    /**
     * 读取多个字节的命令
     *
     * @param ctx
     * @param sequence         标识
     * @param startAddr             开始地址
     * @param length                读取字节的数量，不超过采集器长度的单位
     * @param transmitterCallBack
     * @param isCMD_TYPE_READ_CONTINUE_OR   是否为只读
     * @return
     */
    public static int sendReadContinueCommand(Context ctx,Integer sequence, byte startAddr, int length, TransmitterCallBack<Command> transmitterCallBack, boolean isCMD_TYPE_READ_CONTINUE_OR) {
        // Only the low 8 bits of length are sent. For example, 256 becomes 0.
        Command command = new Command(sequence, null, isCMD_TYPE_READ_CONTINUE_OR ? CMD_TYPE_READ_CONTINUE_OR : CMD_TYPE_READ_CONTINUE_RW, new byte[]{startAddr, (byte) length});
        return sendCommandBaseQueue(ctx,command, transmitterCallBack);
    }

    /*#################### 命令的封装发送 ####################*/
    public static int sendCommand(Context ctx,Command command, TransmitterCallBack<Command> cb) {
        return finalSendCommand(ctx,command, false, cb);
    }

    public static int sendCommandBaseQueue(Context ctx, Command command, TransmitterCallBack<Command> cb) {
        return finalSendCommand(ctx, command, true, cb);
    }

    private static int finalSendCommand(Context ctx, Command command, boolean isBaseQueue, TransmitterCallBack<Command> cb) {
        // -1 is returned when the BLE check fails and nothing is sent.
        int seq = -1;// 先初始化一下

        if (!CommHelper.checkBLE(ctx)) {
            return seq;
        }

        Intent intent = new Intent(isBaseQueue ? CommService.GPS_BROADCAST_IN_ACTION_CACHE_CMD : CommService.GPS_BROADCAST_IN_ACTION_SEND_CMD);
        intent.putExtra(CommService.EXTRA_CMD, command);
        // Restricting the Intent to this app's package keeps the command broadcast from reaching
        // other apps.
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);

        seq = command.getSequence();
        // put replaces any callback already held for this sequence. For example, two
        // sendReadLockCommand calls before a reply leave only the second callback under key 80.
        mAllCallbacks.put(seq, cb);

        return seq;
    }

    public static TransmitterCallBack<Command> getCallback(int seq) {
        // A callback is handed out at most once, because it is removed as soon as it is found.
        TransmitterCallBack<Command> cb = mAllCallbacks.get(seq);
        if (cb != null) {
            mAllCallbacks.remove(seq);
        }
        return cb;
    }

    /*#################### 一些公共信息 ####################*/
    public static boolean checkBLE(Context ctx) {
        return checkBLE(ctx, true);
    }

    public static boolean checkBLE(Context ctx, boolean isIntedToast) {
        return false;
    }

    public static boolean checkServerIsRunning(Activity acty) {
        // When the service is not running, LoadingActivity is started and false is returned.
        boolean isRun = CommService.isServiceRunning(acty, CommService.class.getName());
        if (!isRun) {
            Intent intent = new Intent(acty, LoadingActivity.class);
            acty.startActivity(intent);
        }

        return isRun;
    }
}
