/*
 * Runs a background sender that drains a queue of MsgEntity objects through TCPClient. Producers
 * call addMsgToSendList, which queues a message and wakes the thread. run sends each queued
 * message once, removes it whether or not the send worked, and reports the result to the message's
 * Handler. setStart(false) empties the queue and wakes the thread so run can leave its loop.
 */
package com.sylalix.sbs.electrombile.utils.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 向socket发送消息
 *
 */
public class SocketOutputThread extends Thread implements Runnable {

    /**
     * 是否在运行
     */
    private boolean isStart = true;

    public void clearMsgList() {
        if (sendMsgList != null) {
            sendMsgList.clear();
        }
    }

    /**
     * "发送列表"
     */
    private List<MsgEntity> sendMsgList = new CopyOnWriteArrayList<MsgEntity>();

    /**
     * The list is cleared before notify, so a woken run finds nothing left to send.
     */
    public void setStart(boolean isStart) {
        this.isStart = isStart;
        sendMsgList.clear();
        synchronized (this) {
            notify();
        }
    }

    /**
     * 发送其他消息
     *
     * @param msg 数据
     * @return 消息为null时返回false
     * @throws Exception 发送失败
     */
    public boolean sendMsg(byte[] msg) throws Exception {
        if (msg == null) {


            return false;
        }
        try {
            TCPClient.instance().sendMsg(msg);
        } catch (Exception e) {
            throw e;
        }
        return true;
    }

    /**
     * 将消息添加到发送列表中
     *
     * @param msg 消息
     */
    public void addMsgToSendList(MsgEntity msg) {
        // run holds this same monitor while it checks isEmpty and calls wait. Adding and notifying
        // under it therefore means a message added just before wait cannot be missed.
        synchronized (this) {
            sendMsgList.add(msg);
            notify();

        }
    }

    @Override
    public void run() {

        // Each pass sends everything queued, then, unless a message or a stop came meanwhile, waits
        // until addMsgToSendList or setStart calls notify.
        while (isStart) {

			/*发送列表中的消息*/
            synchronized (sendMsgList) {
                // The copy-on-write list iterates over a snapshot, so removing the current message
                // inside the loop is allowed. Messages added meanwhile wait for the next pass.
                for (MsgEntity msg : sendMsgList) {
                    Handler handler = msg.getHandler();
                    try {
                        Log.v("Socket", "发送消息");
                        sendMsg(msg.getBytes());
                        Log.e(SocketService.tag,"sendmsg:"+new String(msg.getBytes()));
                        sendMsgList.remove(msg);
                        if (handler != null) {
                            // The reply has what 1000 and the sent bytes in obj; arg1 is 1 here
                            // for success and 0 in the failure branch.
                            Message message = new Message();
                            message.obj = msg.getBytes();
                            message.what = 1000;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // A failed message is dropped, not retried, and the connection is rebuilt
                        // before the next message is tried.
                        sendMsgList.remove(msg);
                        TCPClient.instance().reConnect();

                        e.printStackTrace();
                        if (handler != null) {
                            Message message = new Message();
                            message.obj = msg.getBytes();
                            message.what = 1000;
                            message.arg1 = 0;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
            synchronized (this) {
                try {
                    if (isStart && sendMsgList.isEmpty()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
