/*
 * Tracks one communication object and one Protocol per target key, kept in two synchronized maps
 * that share the same keys. When a connection succeeds, whenConnectSuccess closes whatever was
 * stored for that key. It then registers the new communication together with a Protocol built from
 * the stored command class, decode listener, limits and queue settings. Incoming bytes go to that
 * Protocol, or straight to the ReceivedDataListener when no Protocol exists. Sending looks up the
 * Protocol for commands and the communication for raw bytes. Closing removes entries from both
 * maps before closing them, and subclasses supply startCommunication and closeByChild.
 */
package com.sylalix.sbs.electrombile.comm;

import com.sylalix.sbs.electrombile.utils.utils.JLogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 基础“抓狗人”。类似于“抓狗”一样，将数据抓住，继而想办法解析出想要的东西来。
 * <p>
 * 不同的通信方式来接收数据时，具体操作略有不同，在接收到Data数据后都统一转为handlerReceiveData来进行处理
 */
public abstract class BaseDogrobber<C extends BaseCommunication<C, CMD, D>, CMD extends BaseCommand<CMD>, D extends BaseDogrobber<C, CMD, D>> {

    /*#################### 加载日志系统 ####################*/
    private static final JLogUtil LOG = JLogUtil.getLogger();

    /*#################### 基本变量 ####################*/
    // 接收数据监听器
    private ReceivedDataListener mReceivedDataListener;
    // 连接监听器
    private ConnectionEventListener mConnectionListener;
    // 发送数据的适配器，如果有，则通过适配器进行具体发送。如果没有，则使用常规流程
    private TransmitDataAdapter mTransmitDataAdapter;
    // 是否需要通过适配器进行发送
    private boolean mIsTransmitDataByAdapter = false;
    // 是否为基本的字符通信。true表示是，则通信的指令都用String。false表示不是，则使用BaseCommand对象
    private boolean mIsBaseChar = false;
    // 设置字符串的编码
    private String mCharset = "utf-8";

    // 针对Protocol的变量
    private final Map<String, C> mAllCommunications;
    /**
     * Filled only by whenConnectSuccess, which stores whatever constructProtocol returns, so a key
     * can map to null. getProtocol then returns null for that key, and received data for it takes
     * the raw-listener path in whenReceivedData.
     */
    private final Map<String, Protocol<CMD>> mAllProtocols;
    /**
     * constructProtocol needs both mClassOfCommand and mDecodeCommandListener to be set.
     * Constructors that take only a ReceivedDataListener leave both null, so no Protocol is ever
     * built for them.
     */
    private Class<CMD> mClassOfCommand;
    private DecodeCommandListener<CMD> mDecodeCommandListener;
    /**
     * Copied into each Protocol when it is built, and pushed to existing ones by
     * setProtocolEventListener.
     */
    private Protocol.ProtocolEventListener<CMD> mProtocolEventListener;
    // 队列相关
    private int mQueueSize;
    /**
     * Applied to every new Protocol through createCommandQueue, which only creates a queue when
     * mQueueSize is positive. The two-argument protocol constructor passes -1, so no queue is
     * created.
     */
    private CommandQueue.CommandComposor<CMD> mCommandComposor;
    // 工作状态下相关变量
    private int mTimeoutMax = -1;
    /**
     * The value -1 means not set, and it is still passed to new protocols as is. The setters
     * accept only positive values, so once a limit has been set it cannot be returned to -1
     * through them.
     */
    private int mAlertMax = -1;
    private int mErrorMax = -1;

    /*#################### 构造函数 ####################*/
    private BaseDogrobber(TransmitDataAdapter transmitDataAdapter) {
        // Goes through the setter so that mIsTransmitDataByAdapter matches the adapter: false for
        // null, true otherwise.
        this.setTransmitDataAdapter(transmitDataAdapter);
        // Both maps are wrapped so that single get, put and remove calls are synchronized. The
        // loops in the setters walk an ArrayList copy of the values instead of the live view.
        this.mAllCommunications = Collections.synchronizedMap(new HashMap<String, C>(10));
        this.mAllProtocols = Collections.synchronizedMap(new HashMap<String, Protocol<CMD>>(10));
    }

    /**
     * 构造函数。主要是用来接收数据用的
     *
     * @param receivedDataListener
     */
    public BaseDogrobber(ReceivedDataListener receivedDataListener, TransmitDataAdapter transmitDataAdapter) {
        this(transmitDataAdapter);
        this.mReceivedDataListener = receivedDataListener;
    }

    /**
     * 构造函数。主要是用来接收数据用的
     *
     * @param receivedDataListener
     */
    public BaseDogrobber(ReceivedDataListener receivedDataListener) {
        // Receive-only setup with no adapter. Because no command class or decode listener is
        // stored, every received byte array goes to receivedDataListener.
        this(receivedDataListener, null);
    }

    /**
     * 构造函数。主要是给Protocol用的
     *
     * @param classOfCommand
     * @param decodeCommandListener
     * @param queueSizeIfNeed
     * @param commandComposorIfNeed
     */
    public BaseDogrobber(Class<CMD> classOfCommand, DecodeCommandListener<CMD> decodeCommandListener,
                         int queueSizeIfNeed, CommandQueue.CommandComposor<CMD> commandComposorIfNeed, TransmitDataAdapter transmitDataAdapter) {
        // Queue size and composer are only stored here. They take effect when constructProtocol
        // runs on each successful connection.
        this(transmitDataAdapter);
        this.mClassOfCommand = classOfCommand;
        this.mDecodeCommandListener = decodeCommandListener;

        this.mQueueSize = queueSizeIfNeed;
        this.mCommandComposor = commandComposorIfNeed;
    }

    public void setTransmitDataAdapter(TransmitDataAdapter transmitDataAdapter) {
        this.mTransmitDataAdapter = transmitDataAdapter;
        // This is the only place the flag changes, which keeps it equal to "adapter is non-null".
        this.mIsTransmitDataByAdapter = transmitDataAdapter != null;
    }

    public TransmitDataAdapter getTransmitDataAdapter() {
        return this.mTransmitDataAdapter;
    }

    /**
     * 主要是发送数据时用到，是否需要通过Adapter来发送
     * <p>
     * 当且仅当通过setTransmitDataAdapter才会动态改变该值
     *
     * @return 返回true，则需要通过adapter来进行发送
     */
    public boolean isTransmitDatanByAdapter() {
        return this.mIsTransmitDataByAdapter;
    }

    /**
     * 构造函数。主要是给Protocol用的
     *
     * @param classOfCommand
     * @param decodeCommandListener
     */
    public BaseDogrobber(Class<CMD> classOfCommand, DecodeCommandListener<CMD> decodeCommandListener) {
        // Passing -1 as the queue size makes createCommandQueue skip queue creation for every
        // protocol built later.
        this(classOfCommand, decodeCommandListener, -1, null, null);
    }

    /**
     * 是否为基本文本性质的通信方式
     *
     * @param isBaseChar
     */
    public void setBaseCharCommunication(boolean isBaseChar) {
        this.mIsBaseChar = isBaseChar;
    }

    /**
     * 是否为基本文本性质的通信方式
     *
     * @return
     */
    public boolean isBaseCharCommunication() {
        return this.mIsBaseChar;
    }

    /**
     * 设置文本的字符集
     *
     * @param charset
     */
    public boolean setCharset(String charset) {
        boolean isSuc = false;
        // An unsupported name leaves mCharset unchanged and returns false. A null or malformed
        // name makes Charset.isSupported throw rather than return false.
        if (Charset.isSupported(charset)) {
            isSuc = true;
            this.mCharset = charset;
        }
        return isSuc;
    }

    public String getCharset() {
        return this.mCharset;
    }

    /*#################### 设置协议内的相关信息 ####################*/
    public void setTimeoutMax(int timeoutMax) {
        // Non-positive values are ignored entirely. A positive value is kept for protocols built
        // later and also pushed to every protocol already in the map.
        if (timeoutMax > 0) {
            this.mTimeoutMax = timeoutMax;

            if (this.mAllProtocols != null) {
                // The values are copied first so the loop does not iterate the live synchronized
                // view while connections add or remove entries.
                Collection<Protocol<CMD>> ps = new ArrayList<Protocol<CMD>>(this.mAllProtocols.values());
                for (Protocol<CMD> p : ps) {
                    p.setTimeoutMax(timeoutMax);
                }
            }
        }
    }

    public void setAlertMax(int alertMax) {
        // Same rule as setTimeoutMax: positive values only, stored and pushed to existing
        // protocols.
        if (alertMax > 0) {
            this.mAlertMax = alertMax;

            if (this.mAllProtocols != null) {
                Collection<Protocol<CMD>> ps = new ArrayList<Protocol<CMD>>(this.mAllProtocols.values());
                for (Protocol<CMD> p : ps) {
                    p.setAlertMax(alertMax);
                }
            }
        }
    }

    public void setErrorMax(int errorMax) {
        // Same rule as setTimeoutMax: positive values only, stored and pushed to existing
        // protocols.
        if (errorMax > 0) {
            this.mErrorMax = errorMax;

            if (this.mAllProtocols != null) {
                Collection<Protocol<CMD>> ps = new ArrayList<Protocol<CMD>>(this.mAllProtocols.values());
                for (Protocol<CMD> p : ps) {
                    p.setErrorMax(errorMax);
                }
            }
        }
    }

    public void setProtocolEventListener(Protocol.ProtocolEventListener<CMD> protocolEventListener) {
        this.mProtocolEventListener = protocolEventListener;

        // There is no null check on the listener. Passing null clears it on future protocols and
        // pushes null to existing ones.
        if (this.mAllProtocols != null) {
            Collection<Protocol<CMD>> ps = new ArrayList<Protocol<CMD>>(this.mAllProtocols.values());
            for (Protocol<CMD> p : ps) {
                p.setProtocolEventListener(protocolEventListener);
            }
        }
    }

    /* END ********** 设置协议内的相关信息 **END */

    /**
     * 构造解析协议对象
     *
     * @param comm
     * @return 构造失败，则返回null
     */
    private Protocol<CMD> constructProtocol(C comm) {
        Protocol<CMD> protocol = null;

        // Returns null without trying when either the decode listener or the command class is
        // missing.
        if (this.mDecodeCommandListener != null && this.mClassOfCommand != null) {
            try {
                // If an exception comes after this constructor succeeds, for example from queue
                // creation, the stack trace is printed and the partly configured protocol is still
                // returned, not null.
                protocol = new Protocol<CMD>(this.mClassOfCommand, comm);
                protocol.setDecodeCommandListener(this.mDecodeCommandListener);
                protocol.setProtocolEventListener(this.mProtocolEventListener);

                // The stored limits are passed even when they are still -1.
                protocol.setTimeoutMax(this.mTimeoutMax);
                protocol.setAlertMax(this.mAlertMax);
                protocol.setErrorMax(this.mErrorMax);

                this.createCommandQueue(protocol, this.mQueueSize, this.mCommandComposor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return protocol;
    }

    /**
     * 创建指令队列
     *
     * @param targetMAC
     * @param queueSizeIfNeed
     * @param commandComposorIfNeed
     */
    public void createCommandQueue(String targetMAC, int queueSizeIfNeed, CommandQueue.CommandComposor<CMD> commandComposorIfNeed) {
        // getProtocol returns null for an unknown key, and the private overload then does nothing.
        this.createCommandQueue(this.getProtocol(targetMAC), queueSizeIfNeed, commandComposorIfNeed);
    }

    /**
     * 创建指令队列
     *
     * @param p
     * @param queueSize
     * @param commandComposor
     */
    private void createCommandQueue(Protocol<CMD> p, int queueSize, CommandQueue.CommandComposor<CMD> commandComposor) {
        // A queue is created only when a protocol exists and the size is positive. For example, a
        // size of 0 or -1 leaves the protocol without a queue.
        if (p != null && queueSize > 0) {
            p.createCommandQueue(queueSize, commandComposor);
        }
    }

    /**
     * 设置连接监听器
     *
     * @param listener
     */
    public void setConnectionListener(ConnectionEventListener listener) {
        this.mConnectionListener = listener;
    }

    // ======== 处理操作 ========
    public void whenConnectFailure(String targetMAC, Exception e) {
        LOG.w(null, "Failure to connect [" + targetMAC + "]");
        if (this.mConnectionListener != null) {
            this.mConnectionListener.handlerConnectFailure(targetMAC, e);
        }
    }

    /**
     * A reconnect to the same key first removes and closes the old communication and protocol, so
     * they are not left running beside the new ones. Exceptions from closing the protocol are
     * swallowed, but closing the communication is not wrapped.
     */
    protected void whenConnectSuccess(String targetMAC, C comm) {
        LOG.i(null, "Start communication with [" + targetMAC + "]");
        C otherComm = this.removeCommunication(targetMAC);
        if (otherComm != null) {
            otherComm.close();
        }
        Protocol<CMD> p = this.removeProtocol(targetMAC);
        if (p != null) {
            try {
                p.close();
            } catch (Exception e) {
                // 对于close操作，没必要抛出异常
            }
        }

        this.addCommuniction(targetMAC, comm);
        // The protocol is built around the new comm. A failed build stores null for this key,
        // which sends later data down the raw path.
        this.addProtocol(targetMAC, this.constructProtocol(comm));

        // The listener is told only after both maps are updated, so its callback can already look
        // up the new communication and protocol.
        if (this.mConnectionListener != null) {
            this.mConnectionListener.handlerConnectSuccess(targetMAC);
        }
    }

    protected void whenDisconnect(String targetMAC, boolean needNotify) {
        LOG.w(null, "Connection has disable [" + targetMAC + "]");
        // The warning is logged every time, but the listener is called only when needNotify is
        // true and a listener is set.
        if (needNotify && this.mConnectionListener != null) {
            this.mConnectionListener.handlerDisconnect(targetMAC);
        }
    }

    /**
     * 当接收到数据时触发。因为需要对数据来进行协议解析，所以不能对外直接抛出，需要继续跟进到下一步。
     * <p>
     * 一般在实现类中时，在接收到具体communication发来的数据后的事件中得到调用。
     *
     * @param targetMAC
     * @param receivedDatas
     */
    protected void whenReceivedData(String targetMAC, byte[] receivedDatas) {
        // Routing depends only on whether a protocol exists for the key. Unknown keys with no
        // ReceivedDataListener drop the data silently.
        Protocol<CMD> p = this.getProtocol(targetMAC);
        if (p != null) {
            // 将数据抛入协议进行分析
            p.patchData4Receiver(receivedDatas);
        } else {
            // 如果p为nul，则直接将消息发送出去。用在byte类型较多情景。
            if (this.mReceivedDataListener != null) {
                this.mReceivedDataListener.handlerReceiveData(targetMAC, receivedDatas);
            }
        }
    }

    /**
     * 检查队列中是否已经存在了需添加的uniqueMark
     *
     * @param targetMAC
     * @param uniqueMark
     * @return
     */
    public boolean isExistInQueue(String targetMAC, String uniqueMark) {
        boolean isIn = false;
        Protocol<CMD> p = this.getProtocol(targetMAC);
        if (p != null) {
            // Returns false when no protocol exists for the key.
            isIn = p.isExistInQueue(uniqueMark);
        }
        return isIn;
    }

    /**
     * 将command加入到基准的队列中去。不死循环
     *
     * @param targetMAC
     * @param uniqueMark
     * @param command
     */
    public void transmitCommandBaseQueue(String targetMAC, String uniqueMark, CMD command) {
        this.transmitCommandBaseQueue(targetMAC, uniqueMark, command, false);
    }

    /**
     * 将command加入到基准的队列中去。不死循环
     *
     * @param targetMAC
     * @param uniqueMark
     * @param command
     * @param add2First  是否需要将命令放置于首位
     */
    public void transmitCommandBaseQueue(String targetMAC, String uniqueMark, CMD command, boolean add2First) {
        Protocol<CMD> p = this.getProtocol(targetMAC);
        if (p != null) {
            // The command is dropped without any signal when there is no protocol for the key.
            p.transmitCommandBaseQueue(uniqueMark, command, add2First);
        }
    }

    /**
     * 将命令给到协议，从而能发出去。如果负责备份数据，则会将指令进行备份
     *
     * @param targetMAC
     * @param command
     * @param needBackup 是否需要备份指令
     * @return 协议不存在时返回false，否则为协议的发送结果
     */
    public boolean transmitCommand(String targetMAC, CMD command, boolean needBackup) {
        boolean isSuc = false;
        Protocol<CMD> p = this.getProtocol(targetMAC);
        if (p != null) {
            // Returns false for a missing protocol, otherwise whatever the protocol reports.
            isSuc = p.transmitCommand(command, needBackup);
        }
        return isSuc;
    }

    /**
     * 向设备发送具体的数据，不是数据协议
     *
     * @param targetMAC
     * @param datas
     * @return
     */
    public boolean transmitData(String targetMAC, byte[] datas) {
        boolean isTrans = false;
        // Bypasses the protocol and its queue, sending the bytes as given through the stored
        // communication. Returns false when the key is unknown.
        C comm = this.getCommunication(targetMAC);
        if (comm != null) {
            isTrans = comm.transmitData(datas);
        }
        return isTrans;
    }

    /*#################### 对communication的链接集合操作方法 ####################*/
    public boolean isExistTarget(String targetMAC) {
        return this.getAllTargets().contains(targetMAC);
    }

    public Set<String> getAllTargets() {
        // Returns the map's live key view, not a copy. closeCommunication copies it before looping
        // because closing removes keys.
        return this.mAllCommunications == null ? null : this.mAllCommunications.keySet();
    }

    public C getCommunication(String targetMAC) {
        return this.mAllCommunications == null ? null : this.mAllCommunications.get(targetMAC);
    }

    private Collection<C> getAllCommunications() {
        return this.mAllCommunications == null ? null : this.mAllCommunications.values();
    }

    private C removeCommunication(String targetMAC) {
        return this.mAllCommunications == null ? null : this.mAllCommunications.remove(targetMAC);
    }

    private void addCommuniction(String targetMAC, C communication) {
        if (this.mAllCommunications != null) {
            this.mAllCommunications.put(targetMAC, communication);
        }
    }

    /*#################### 对protocol的集合操作方法 ####################*/
    public Protocol<CMD> getProtocol(String targetMAC) {
        return this.mAllProtocols == null ? null : this.mAllProtocols.get(targetMAC);
    }

    private Collection<Protocol<CMD>> getAllProtocols() {
        return this.mAllProtocols == null ? null : this.mAllProtocols.values();
    }

    private Protocol<CMD> removeProtocol(String targetMAC) {
        return this.mAllProtocols == null ? null : this.mAllProtocols.remove(targetMAC);
    }

    private void addProtocol(String targetMAC, Protocol<CMD> protocol) {
        if (this.mAllProtocols != null) {
            this.mAllProtocols.put(targetMAC, protocol);
        }
    }

    /*#################### 关闭的相关资源 ####################*/
    protected abstract void closeByChild() throws Exception;

    public void closeCommunication(String targetMAC, boolean isSendDisonnect) {
        // A null key means close every channel. Each key in a copied set is fed back into this
        // same branch.
        if (targetMAC != null) { // 关闭单条通道
            C comm = this.getCommunication(targetMAC);
            if (comm != null) {
                // The entry is removed before closing so that lookups stop returning it. Close and
                // interrupt are skipped when isInterrupted() is already true.
                this.removeCommunication(targetMAC);
                if (!comm.isInterrupted()) {
                    comm.close();
                    comm.interrupt();
                }
            }

            Protocol<CMD> p = this.getProtocol(targetMAC);
            if (p != null) {
                this.removeProtocol(targetMAC);
                p.close();
            }

            if (isSendDisonnect) {
                // Reached only when isSendDisonnect is true, so whenDisconnect always receives
                // true as needNotify here.
                this.whenDisconnect(targetMAC, isSendDisonnect);
            }

        } else { // 关闭全部通道
            Set<String> targets = this.getAllTargets();
            if (targets != null && targets.size() > 0) {
                // 关闭时会从集合中移除，所以遍历副本
                for (String target : new ArrayList<>(targets)) {
                    this.closeCommunication(target, isSendDisonnect);
                }
            }
        }
    }

    /**
     * 关闭通道和自己的其它东西
     */
    public void closeAll() throws Exception {
        // The subclass cleanup runs first. If it throws, the channels are not closed. Channels are
        // then closed with no disconnect notification.
        this.closeByChild();
        this.closeCommunication(null, false);
    }

    /**
     * 开始通信
     */
    public abstract void startCommunication();

    /*#################### 外部回调的相关处理 ####################*/
    public interface ConnectionEventListener {

        /**
         * Called from whenConnectFailure with the exception that caused the failure.
         */
        void handlerConnectFailure(String targetMAC, Exception e);

        /**
         * Called after the new communication and protocol have been stored.
         */
        void handlerConnectSuccess(String targetMAC);

        /**
         * Called only when a disconnect is requested with notification enabled.
         */
        void handlerDisconnect(String targetMAC);
    }

    public interface ReceivedDataListener {
        /**
         * 当线程接收到数据时，会向外发送的接口对象
         *
         * @param targetMAC
         * @param datas
         */
        void handlerReceiveData(String targetMAC, byte[] datas);
    }

    public interface DecodeCommandListener<CMD extends BaseCommand<CMD>> {
        /**
         * Handed to each Protocol through setDecodeCommandListener, so calls originate from the
         * Protocol.
         */
        void decodeCommand(String targetMAC, CMD command);
    }

    /**
     * Setting a non-null adapter flips isTransmitDatanByAdapter to true.
     */
    public interface TransmitDataAdapter {
        /**
         * 返回true，则表示是成功，则需要进行下一步操作。
         * <p>
         * 返回false，则表示失败，则不进行下一步。也就是在协议中处理超时的逻辑
         *
         * @param data
         * @return 只要设置了根据adapter进行发送，则返回的值是必须的
         * @throws IOException
         */
        boolean handlerTransmitData(byte[] data) throws IOException;
    }
}
