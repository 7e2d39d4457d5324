/*
 * Runs a background loop that keeps the TCPClient connection up and turns incoming bytes into
 * broadcasts. While the flag is set and NetManager reports a network, run reconnects if needed and
 * then calls readSocket. readSocket waits on TCPClient's selector, cuts the received bytes into
 * newline-terminated lines and sends each line to this app as a Const.BC broadcast. Bytes after
 * the last newline are carried to the next read on the same channel. Between passes the thread
 * sleeps Const.SOCKET_SLEEP_SECOND seconds.
 */
package com.sylalix.sbs.electrombile.utils.socket;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 从socket读取消息并广播
 *
 */
public class SocketInputThread extends Thread implements Runnable {


    /**
     * 判断是否在运行
     */
    private volatile boolean isStart = true;

    /**
     * Used to address each broadcast to this app's own package.
     */
    private Context context;

    /**
     * The channel last read and the bytes after its last line end: the start of a line still to
     * come.
     */
    private SocketChannel lastChannel;
    private byte[] rest = new byte[0];

    public SocketInputThread(Context context) {
        super();
        this.context = context;
    }

    /**
     * Clearing the flag ends run only after the current pass, since readSocket may still be
     * blocked in select.
     */
    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    @Override
    public void run() {
        // Holds this thread object's monitor for the whole loop, so other code synchronizing on it
        // waits until run ends.
        synchronized (this) {
            while (isStart) {
                if (NetManager.instance().isNetworkConnected()) {
                    if (!TCPClient.instance().isConnect()) {
                        /*如果连接是断开的，则进行socket重新连接*/
                        TCPClient.instance().reConnect();
                        try {
                            // 1000 * 3 gives reConnect 3000 ms before readSocket asks for a
                            // selector.
                            sleep(1000 * Const.SOCKET_SLEEP_SECOND);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    /*读取socket*/
                    readSocket();
                }
                try {
                    sleep(1000 * Const.SOCKET_SLEEP_SECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Blocks in select until a key is ready. Each complete line is decoded as UTF-8 and
     * broadcast as Const.BC with extra "response". After one batch the selector is closed and
     * repareRead is called. The next select then throws ClosedSelectorException, which is caught
     * below and returns control to run.
     */
    public void readSocket() {
        Selector selector = TCPClient.instance().getSelector();
        if(selector == null){
            return;
        }
        try {

            while (selector.select() > 0) {
                for(SelectionKey sk:selector.selectedKeys()){
                    if(sk.isReadable()){
                        SocketChannel sc = (SocketChannel) sk.channel();
                        // Carried bytes belong to the previous channel's stream, so a new channel,
                        // such as one made by reConnect, starts with an empty rest.
                        if (sc != lastChannel) {
                            lastChannel = sc;
                            rest = new byte[0];
                        }
                        // Room for every carried byte plus 5120 new ones, so the carried prefix
                        // always fits. A line still lacking its newline makes the next buffer
                        // larger by the bytes already held.
                        ByteBuffer buffer = ByteBuffer.allocate(rest.length + 1024 * 5);
                        buffer.put(rest);
                        try {
                            sc.read(buffer);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //读取缓冲区可读数据
                        ((Buffer) buffer).flip();
                        // An unfinished last line, which may end inside a character, waits in rest
                        // for the next read.
                        int end = buffer.limit();
                        // Example: for "ab\ncd" the scan stops at end 3, so "ab\n" is decoded and
                        // "cd" becomes rest. With no newline at all, end reaches 0 and nothing is
                        // decoded. '\n' is one byte that never occurs inside a multi-byte UTF-8
                        // sequence, so this cut never splits a character.
                        while (end > 0 && buffer.get(end - 1) != '\n') {
                            end--;
                        }
                        rest = Arrays.copyOfRange(buffer.array(), end, buffer.limit());
                        ((Buffer) buffer).limit(end);
                        String receivedString;
                        try {
                            receivedString = Charset.forName("UTF-8").newDecoder().decode(buffer).toString();
                            CLog.e(SocketService.tag, "receivedString"+receivedString);

                            if(!TextUtils.isEmpty(receivedString)){
                                // split drops trailing empty strings, so the final newline adds no
                                // empty message, but "a\n\nb\n" still gives three broadcasts, the
                                // middle one empty.
                                String[] split = receivedString.split("\n");
                                for(int i=0;i<split.length;i++){
                                    String s=split[i];
                                    Intent intent_msg = new Intent(Const.BC);
                                    intent_msg.putExtra("response", s);
                                    intent_msg.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent_msg);
                                }
                            }
                        } catch (CharacterCodingException e) {
                            e.printStackTrace();
                        }
                        ((Buffer) buffer).clear();
                        try {
                            // Re-registers read interest and takes the handled key out of the
                            // selected set so the next select does not report it again.
                            sk.interestOps(SelectionKey.OP_READ);
                            selector.selectedKeys().remove(sk);
                        } catch (CancelledKeyException e) {
                            e.printStackTrace();
                        }
                    }
                }

                selector.close();
                TCPClient.instance().repareRead();//修复selector
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClosedSelectorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
