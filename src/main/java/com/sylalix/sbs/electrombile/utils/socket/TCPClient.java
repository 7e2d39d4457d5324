package com.sylalix.sbs.electrombile.utils.socket;

import com.sylalix.sbs.electrombile.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * socket连接（非阻塞 SocketChannel）
 * The address is read from Const at each (re)connect, so a changed Const.SOCKET_SERVER takes
 * effect on the next reConnect.
 */
public class TCPClient {

    private static TCPClient instance;

    private volatile SocketChannel socketChannel;

    private volatile Selector selector;

    private TCPClient() {
    }

    public static synchronized TCPClient instance() {
        if (instance == null) {
            instance = new TCPClient();
        }
        return instance;
    }

    /**
     * 是否已连接
     */
    public boolean isConnect() {
        SocketChannel sc = socketChannel;
        return sc != null && sc.isOpen() && sc.isConnected();
    }

    /**
     * Same check as isConnect; it does not touch the network, so the main thread may call it.
     */
    public boolean canConnectToServer() {
        return isConnect();
    }

    /**
     * 关闭旧连接并重新连接。Closing the old selector wakes SocketInputThread out of select.
     */
    public synchronized void reConnect() {
        close();
        SocketChannel sc = null;
        try {
            sc = SocketChannel.open();
            sc.socket().setSoTimeout(Const.SOCKET_READ_TIMOUT);
            sc.socket().connect(new InetSocketAddress(Const.SOCKET_SERVER, Const.SOCKET_PORT), Const.SOCKET_TIMOUT);
            sc.configureBlocking(false);
            socketChannel = sc;
            repareRead();
            CLog.e(SocketService.tag, "socket连接成功 " + Const.SOCKET_SERVER + ":" + Const.SOCKET_PORT);
            // 新连接在服务器上还没登录：通知界面用 tokenlogin 重新登录
            EventBus.getDefault().post(new EventMessage(0, "", "", EventMessage.SOCKET_CONNECT_CALLBACK));
        } catch (IOException e) {
            CLog.e(SocketService.tag, "socket连接失败 " + e);
            socketChannel = null;
            if (sc != null) {
                try {
                    sc.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * May be null while there is no connection.
     */
    public Selector getSelector() {
        return selector;
    }

    /**
     * 修复selector：新建 selector 并重新注册 OP_READ
     */
    public synchronized void repareRead() {
        SocketChannel sc = socketChannel;
        if (sc == null || !sc.isOpen()) {
            return;
        }
        Selector old = selector;
        try {
            Selector s = Selector.open();
            sc.register(s, SelectionKey.OP_READ);
            selector = s;
        } catch (IOException e) {
            e.printStackTrace();
            selector = null;
        }
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送数据
     *
     * @throws IOException 未连接或写入失败
     */
    public void sendMsg(byte[] msg) throws Exception {
        SocketChannel sc = socketChannel;
        if (sc == null || !sc.isConnected()) {
            throw new IOException("socket未连接");
        }
        ByteBuffer buffer = ByteBuffer.wrap(msg);
        while (buffer.hasRemaining()) {
            // The channel is non-blocking: a full send buffer writes 0 bytes, so wait a little.
            if (sc.write(buffer) == 0) {
                Thread.sleep(10);
            }
        }
    }

    private void close() {
        Selector s = selector;
        selector = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SocketChannel sc = socketChannel;
        socketChannel = null;
        if (sc != null) {
            try {
                sc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
