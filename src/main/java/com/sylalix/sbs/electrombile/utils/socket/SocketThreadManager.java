package com.sylalix.sbs.electrombile.utils.socket;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

/**
 * 管理socket读写线程
 * A String message is one JSON object; "\n" is appended here because the server reads one object
 * per line. A byte[] message (a resend of what a Handler got back in obj) is sent as it is.
 */
public class SocketThreadManager {

    private static SocketThreadManager s_SocketManager;

    private SocketInputThread mInThread;

    public volatile SocketOutputThread mOutThread;

    private SocketThreadManager(Context context) {
        // The input thread checks NetManager before connecting, so it must know a context.
        NetManager.instance().init(context);
        startThreads(context);
    }

    public static synchronized SocketThreadManager sharedInstance(Context context) {
        if (s_SocketManager == null) {
            s_SocketManager = new SocketThreadManager(context);
        }
        return s_SocketManager;
    }

    private void startThreads(Context context) {
        Context app = context.getApplicationContext();
        mInThread = new SocketInputThread(app != null ? app : context);
        mOutThread = new SocketOutputThread();
        mInThread.start();
        mOutThread.start();
    }

    /**
     * Stops the running threads (pending messages are dropped) and starts new ones. The old input
     * thread ends after its current pass.
     */
    public synchronized void reStartThreads(Context context) {
        mInThread.setStart(false);
        mOutThread.setStart(false);
        startThreads(context);
    }

    public void sendMsg(String msg) {
        sendMsg(msg, null);
    }

    /**
     * The handler gets what=1000, arg1 1 (sent) or 0 (failed), obj the bytes.
     */
    public void sendMsg(String msg, Handler handler) {
        sendMsg((msg + "\n").getBytes(StandardCharsets.UTF_8), handler);
    }

    public synchronized void sendMsg(byte[] msg, Handler handler) {
        mOutThread.addMsgToSendList(new MsgEntity(msg, handler));
    }
}
