/*
 * Turns the transport's raw incoming data into command objects and tracks sent commands until
 * their replies arrive. patchData4Receiver buffers chunks and frames them in either byte or
 * character mode. It passes each complete frame to checkAndAnalyseDatas, which builds a CMD by
 * reflection, matches it by sequence to a backed-up sent command, and dispatches callbacks on a
 * thread pool. transmitCommand with ack stores the command in the backup maps and starts its
 * countdown; countDownOver resends it while alerts remain, then fires failure events and counts
 * consecutive failures toward an error limit. close stops all countdowns and releases the
 * transport, queue and pool.
 */
package com.sylalix.sbs.electrombile.comm;

import com.sylalix.sbs.electrombile.utils.utils.JLogUtil;
import com.sylalix.sbs.electrombile.utils.utils.JStringUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 类描述 <br>
 * 1.基于比特流的协议规范项：<br>
 * START,LEN,LENCHK,DATAS,END
 * <br>
 * 2.基于字符串的协议规范 <br>
 * [START][LEN]{DATAS}[END] <br>
 */

public class Protocol<CMD extends BaseCommand<CMD>>{
	private final static JLogUtil LOG = JLogUtil.getLogger();
	private final static String TAG = Protocol.class.getSimpleName();

	/**
	 * The max length based char '9'
	 */
	public static final int PROTOCOL_MAX_LENGTH_BASE_CHAR = 99999;
	/**
	 * Eleven characters: five digits for the length, one separator and five digits for the check
	 * value; for example "30-99969" uses eight of them.
	 */
	public static final int PROTOCOL_LENGTH_LENGTH = String.valueOf(PROTOCOL_MAX_LENGTH_BASE_CHAR).length() * 2 + 1;//带分隔符的长度最大位数
	private static final boolean IS_COMPRESS = false;

	/**
	 * 传输失败报警默认值，表示如果连续传输多少次失败就报警。该值可以通过方法：{@link Protocol#setAlertMax(int)}进行更改。
	 */
	public static final int COMMAND_MAX_ALERT_DEFAULT = 3;
	/**
	 * 超时默认值, 默认为1s，用于应答命令的等待，单位：（100ms）。
	 */
	public static final int COMMAND_MAX_TIMEOUT_MULTI_100MS_DEFAULT = 10;
	/**
	 * 协议传输失败计数默认值(默认传送连续失败多少次就表示通道断开<目标有可能已经关机>), 同样该值也可以通过方法：{@link Protocol#setErrorMax(int)}进行更改
	 */
	public static final int PROTOCOL_MAX_ERROR_DEFAULT = 5;

	/**
	 * 接收数据缓冲区：用于接收字符串转换类
	 */
	private String mReceiverDataBaseChar = "";
	/** 数据缓冲区：用于接收数据 */
	private byte[] mReceiverDatasBaseByte = new byte[4 * 1024];
	/** 接收数据的有效长度 */
	private int mValidLength = 0;
	/** 错误次数 */
	private AtomicInteger mErrorCount;

	private ProtocolEventListener<CMD> mProtocolEventListener;
	private Class<CMD> mClassOfCommand;
	/**
	 * Template instance built from a null frame in the constructor; its start mark, end mark and
	 * length-field size drive the framing in patchData4Receiver.
	 */
	private CMD mCommand;
	private Transmitter mTransmitter;
	private BaseDogrobber.DecodeCommandListener<CMD> mDecodeCommandListener;
	private ExecutorService mThreadPool2ProcessCommand;
	/**
	 * 命令队列<br>
	 * 命令队列（在后续应答的命令没有收到之前不再发送后续命令）
	 */
	private CommandQueue<CMD> mCommandQueue;
	/**
	 * 队列控制器，用于控制命令队列的命令推进<br>
	 * 在创建命令队列时启动
	 */
	private CommandQueueController<CMD> mQueueController;

	private int mAlertMax = COMMAND_MAX_ALERT_DEFAULT;
	private int mTimeoutMax = COMMAND_MAX_TIMEOUT_MULTI_100MS_DEFAULT;
	private int mErrorMax = PROTOCOL_MAX_ERROR_DEFAULT;
	/**
	 * Maps a sequence number to the sent command awaiting its reply, so a second command with the
	 * same sequence overwrites the first. close sets it to null, after which every lookup finds
	 * nothing.
	 */
	private HashMap<Integer, CMD> mBackupAllCmd;
	/**
	 * Holds the subset of backed-up commands that were sent through the queue; removing an entry
	 * here is what notifies the queue controller.
	 */
	private HashMap<Integer, CMD> mBackupQueueCmd;
	/**
	 * Held both while a valid reply removes its backup and while countDownOver decides to resend
	 * or fail, so those two steps run one after the other rather than interleaved.
	 */
	private final Lock mTransmitFailureLock;
	/**
	 * Only the write lock of mCreateCommandQueueLock is used, in createCommandQueue.
	 */
	private final ReentrantReadWriteLock mBackupAllCommandLock, mCreateCommandQueueLock;

	/**
	 * 协议解析过程当中的事件回调
	 */
	public interface ProtocolEventListener<CMD extends BaseCommand<CMD>> {
		/**
		 * 拼包过程中发现无效数据<br>
		 * <i>在此事件中代码一定要执行非常快，否则阻塞后果非常严重。</i>
		 * @param target
		 * @param errorDatas
		 * @param errorMessage
		 */
		public void whenPatchDataError(String target, final byte[] errorDatas, final String errorMessage);

		/**
		 * 校验反馈的命令出错
		 * @param target
		 * @param receivedDatas 收到的数据
		 * @param command 已经通过封包建立的命令
		 * @param errorMessage 错误信息
		 */
		public void whenCheckCommandError(String target, final byte[] receivedDatas, final CMD command, final String errorMessage);

		/** 警告次数超过时事件 */
		public void whenTransmitAlertOver(String target, final CMD transmitFailureCommand);
		
		/** 错误次数超时事件 */
		public void whenTransmitErrorOver(String target, final CMD targetFailureCommand);
	}

	/**
	 * 
	 * @param cmdClass
	 *            命令类对象（此对象一定要实现{@link BaseCommand#BaseCommand(byte[])}方法）
	 * @param transmitter
	 *            传输类对象
	 */
	public Protocol(Class<CMD> cmdClass, Transmitter transmitter) {
		// A public constructor taking byte[] is required: it builds the template command here, and
		// checkAndAnalyseDatas looks up the same signature for every received frame.
		if (cmdClass == null) {
			throw new RuntimeException("The class of command shoud not be null.");
		}
		mClassOfCommand = cmdClass;
		try {
			Constructor<CMD> constructor = cmdClass.getConstructor(byte[].class);
			mCommand = constructor.newInstance((byte[])null);
		} catch (Exception e) {
			throw new RuntimeException("The child of BaseCommand must be generate construct <BaseCommand(byte[] wholeCommand)> from super class.");
		}
		mTransmitter = transmitter;
		mThreadPool2ProcessCommand = Executors.newCachedThreadPool();
		mBackupAllCmd = new HashMap<Integer, CMD>();
		mBackupQueueCmd = new HashMap<Integer, CMD>();
		mTransmitFailureLock = new ReentrantLock();
		mBackupAllCommandLock = new ReentrantReadWriteLock();
		mCreateCommandQueueLock = new ReentrantReadWriteLock();
		// Counts down from mErrorMax each time a command exhausts its alerts, and is restored to
		// mErrorMax by any valid received frame.
		mErrorCount = new AtomicInteger(mErrorMax);
	}

	/** 
	 * 设置默认的超时时间<br>
	 * <i>此值可以在发送命令时进行每次修改或在协议启动时进行设置</i>
	 * @param multi100ms 超时倍数（单位：100ms）
	 *  */
	public void setTimeoutMax(int multi100ms) {
		// Non-positive values are ignored and the previous default stays.
		if (multi100ms > 0)
			mTimeoutMax = multi100ms;
	}

	/** 
	 * 设置默认的报警次数<br>
	 * <i>此值可以在发送命令时进行每次修改或在协议启动时进行设置</i>
	 * @param alertMax 连续报警最大次数
	 */
	public void setAlertMax(int alertMax) {
		// Only positive values are stored here. A command's own alert limit of 0 is still accepted
		// by transmitCommand, which falls back to this default only when that limit is negative.
		if (alertMax > 0)
			mAlertMax = alertMax;
	}

	/** 
	 * 错误传送总时间
	 * @param errorMax 连续错误个数，连续超时一定次数以后断开
	 * <i>如果连续命令传送出现了指定的故障数量，那么传送的线路可能发生断开</i>
	 *  */
	public void setErrorMax(int errorMax) {
		if (errorMax > 0) {
			mErrorMax = errorMax;
			// The counter is replaced rather than adjusted, restarting the consecutive-failure
			// count at the new limit.
			mErrorCount = new AtomicInteger(errorMax);
		}
	}

	/** 设置协议解析事件回调接口 */
	public void setProtocolEventListener(ProtocolEventListener<CMD> protocolEventListener) {
		mProtocolEventListener = protocolEventListener;
	}

	/** 
	 * 设置协议命令解析接口
	 * @param decodeCommandListener 一般由应用层进行协议分发，实际上在协议层并不知道应用层的真实逻辑
	 *  */
	public void setDecodeCommandListener(BaseDogrobber.DecodeCommandListener<CMD> decodeCommandListener) {
		mDecodeCommandListener = decodeCommandListener;
	}

	/**
	 * 创建命令队列，如果没有命令队列功能就不要创建命令队列
	 * @param maxQueueSize 最大队列长度
	 * @param commandComposor 命令组合实现类
	 */
	public void createCommandQueue(int maxQueueSize, CommandQueue.CommandComposor<CMD> commandComposor) {
		// The write lock keeps two racing calls from each creating a queue or starting a
		// controller. maxQueueSize only takes effect when the queue is first created, while the
		// composer is replaced on every call.
		mCreateCommandQueueLock.writeLock().lock();
		try {
			if(mCommandQueue == null) {
				mCommandQueue = new CommandQueue<CMD>(maxQueueSize);
			}
			mCommandQueue.setCommandComposor(commandComposor);
			if(mQueueController == null) {
				mQueueController = new CommandQueueController<CMD>(this);
				mQueueController.start();
			}
		} finally {
			mCreateCommandQueueLock.writeLock().unlock();
		}
	}

	protected CommandQueue<CMD> getCommandQueue() {
		return mCommandQueue;
	}

	public boolean isExistInQueue(String key) {
		// The field is read once into a local so a concurrent close that nulls it cannot cause a
		// null dereference between the check and the call.
		CommandQueue<CMD> commandQueue = mCommandQueue;
		return commandQueue != null ? commandQueue.isExist(key) : false;
	}

	/**
	 * 将传输通道接收过来的byte[]数据拼装为完整命令
	 * @param newData 传输通道接收过来的数据，一般的 IO流
	 * <i>可以直接调用此方法。该方法会自动调用 {@link Protocol#checkAndAnalyseDatas(byte[])} 方法</i>
	 */
	public void patchData4Receiver(byte[] newData) {
		final CMD cmd = mCommand;

		if (newData == null || 0 >= newData.length) {
			return;
		}
		/**重新组装数据*/
		int newDataLength = newData.length;
		if(!mTransmitter.isBaseCharCommunication()) {/** ======================= BYTE COMMUNICATION ======================= */
			// Frame layout is: start byte, length (low byte first), its check value, payload, end
			// byte. The length counts the whole frame from start to end byte; with a two-byte
			// length field headerLength is 5, so the smallest accepted length is 6.
			byte startByte = (Byte) cmd.getStartMark(), endByte = (Byte) cmd.getEndMark();
			boolean islenEqualTwo = 2 == cmd.getLenLen();
			int headerLength = 1 + 2 * cmd.getLenLen();
			byte[] cacheDatas = mReceiverDatasBaseByte;
			int cacheLength = mValidLength;
			// Bytes from earlier calls occupy positions 0 to mValidLength. When they plus the new
			// chunk do not fit, the buffer grows to exactly the needed size and keeps that size
			// afterwards.
			if (cacheLength + newDataLength > cacheDatas.length) {
				byte[] grownDatas = new byte[cacheLength + newDataLength];
				System.arraycopy(cacheDatas, 0, grownDatas, 0, cacheLength);
				cacheDatas = grownDatas;
				mReceiverDatasBaseByte = grownDatas;
			}
			//重组数据保存在数据缓冲区中
			System.arraycopy(newData, 0, cacheDatas, cacheLength, newDataLength);
			cacheLength += newDataLength;
			int index = 0;
			while (true) {
				/**
				 * 0.指定包起点，去掉起点前面所有无用数据
				 */
				if (0 != index || startByte != cacheDatas[index]) {
					// This is reached after a rejected frame (index 1, skipping its start byte) or
					// when the buffer does not begin with a start byte. Every byte before the next
					// start byte is reported to the listener and shifted out; if no start byte
					// exists, the whole buffer is dropped.
					for (; index < cacheLength && startByte != cacheDatas[index]; ++index) {
					}
					if (mProtocolEventListener != null) {
						byte[] errorData = new byte[index];
						System.arraycopy(cacheDatas, 0, errorData, 0, index);
						mProtocolEventListener.whenPatchDataError(getTarget(), errorData, "Start or length error");
					}
					cacheLength -= index;
					if (cacheLength == 0) {
						break;
					}
					System.arraycopy(cacheDatas, index, cacheDatas, 0, cacheLength);
				}
				// Five bytes cover the start byte and both two-byte length fields, which is the
				// furthest the reads below reach; shorter data waits for the next chunk.
				if (5 > cacheLength) {
					break;
				}
				// Worked example with a two-byte length: the bytes 10 00 EF FF give a length of
				// 0x0010 = 16 and a check of 0xFFEF. Since 16 + 65519 = 65535 = 0xFFFF, the header
				// passes.
				int transLength = islenEqualTwo ? ((cacheDatas[2] & 0xFF) << 8) + (cacheDatas[1] & 0xFF) : (cacheDatas[1] & 0xFF);
				int compareValue = islenEqualTwo ? 0xFFFF : 0xFF;
				int transLengthChk = islenEqualTwo ? ((cacheDatas[4] & 0xFF) << 8) + (cacheDatas[3] & 0xFF) : (cacheDatas[2] & 0xFF);
				// A bad check, or a length too small to hold the header, drops only this start
				// byte and rescans, so a false start byte costs one byte rather than a frame's
				// worth of data.
				if(compareValue != (transLength + transLengthChk) || transLength <= headerLength) {
					//长度校验失败，丢弃当前起始符
					index = 1;
					continue;
				}
				// The frame is still incomplete, so the buffer is kept and the method waits for
				// more data.
				if(cacheLength < transLength) {
					break;
				}
				/**
				 * 1.判断包里面是否含有结束符
				 */
				byte[] wholeCommand = new byte[transLength];
				System.arraycopy(cacheDatas, 0, wholeCommand, 0, transLength);
				// A frame whose last byte is not the end mark is treated like a false start: only
				// its first byte is dropped and the search resumes.
				if(endByte == wholeCommand[transLength - 1]) {//必须是结束符
					/**
					 * 2.取出交给协议解析
					 */
					checkAndAnalyseDatas(wholeCommand);
					index = 0;
					/**
					 * 3.重新调整缓冲区里面的内容
					 */
					cacheLength -= transLength;
					if(cacheLength == 0) {
						break;
					}
					// The bytes after this frame move to the front, so the next pass starts at
					// index 0 with the start-byte check.
					System.arraycopy(cacheDatas, transLength, cacheDatas, 0, cacheLength);
				} else {
					index = 1;
				}
			}
			// Whatever remains is a partial frame kept for the next call.
			mValidLength = cacheLength;
		} else {/** ======================= BASE CHAR COMMUNICATION ======================= */
			try {
				String charset = mTransmitter.getCharset();
				// Text mode decodes each chunk with the transport's charset and appends it to the
				// text kept from earlier calls; i is the offset from which the next start mark is
				// sought.
				String startChar = cmd.getStartMark().toString(), endChar = cmd.getEndMark().toString();
				String data = new String(newData, charset);
				data = mReceiverDataBaseChar + data;
				int i = 0;
				String subData;
				while(true) {
					subData = data.substring(i);
					if("".equals(subData)) {
						mReceiverDataBaseChar = "";
						break;
					}
					/**
					 * 0.指定包起点，去掉起点前面所有无用数据
					 */
					if (!subData.startsWith(startChar)) {
						// Everything before the next start mark at or after i is reported and cut
						// off; with no later start mark, all data is dropped. An i of 2 means the
						// previous frame lacked its end mark, which is why the report then says
						// End.
						int startIndex = subData.indexOf(startChar);
						startIndex = -1 == startIndex ? data.length() : startIndex + i;
						subData = data.substring(0, startIndex);
						data = data.substring(startIndex);
						if (mProtocolEventListener != null) {
							mProtocolEventListener.whenPatchDataError(getTarget(), subData.getBytes(charset),
									(2 == i ? "End" : "Start") + " or length error");
						}
						if("".equals(data)) {
							mReceiverDataBaseChar = "";
							break;
						}
					}
					/**
					 * 1.取出包的长度（长度与校验值以'-'分隔，以'|'结束）
					 */
					int lengthIndex = data.indexOf('|');
					if (-1 == lengthIndex) {
						mReceiverDataBaseChar = data;
						break;
					}
					// The header runs from the third character up to '|' and must read
					// length-check with length plus check equal to 99999, for example 30-99969.
					// The length spans the whole frame, start mark and end mark included.
					String[] size = data.substring(2, lengthIndex).split("-");
					int len;
					try {
						len = Integer.valueOf(size[0]);
						if (2 != size.length || PROTOCOL_MAX_LENGTH_BASE_CHAR != Integer.valueOf(size[1]) + len) {
							// A malformed or mismatched header sets i to the '|', so the next pass
							// discards everything up to the following start mark.
							i = lengthIndex;
							continue;
						}
					} catch (Exception e) {
						i = lengthIndex;
						continue;
					}
					// There is not yet enough text for the declared length, so the whole remainder
					// is kept and parsing resumes with the next chunk.
					if (data.length() < len) {
						mReceiverDataBaseChar = data;
						break;
					}
					/**
					 * 2.取出交给协议解析
					 */
					String wholeCommand = data.substring(0, len);
					if (wholeCommand.endsWith(endChar)) {
						// The frame is re-encoded with the same charset before parsing, and the
						// loop then continues on the text after it.
						checkAndAnalyseDatas(wholeCommand.getBytes(charset));
						i = 0;
						data = data.substring(len);
					} else {
						i = 2;//结束符错误
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将字节命令解析成 BaseCommand 子类对象命令
	 * @param receivedDatas
	 */
	private void checkAndAnalyseDatas(final byte[] receivedDatas) {
		// Listener fields are copied into locals, so the async task uses the listeners that were
		// set when the frame arrived.
		final BaseDogrobber.DecodeCommandListener<CMD> decodeCommandListener = mDecodeCommandListener;
		final ProtocolEventListener<CMD> protocolEventListener = mProtocolEventListener;
		BaseCommand command = null;
		// Each received frame is parsed by the CMD constructor taking byte[]; a non-null
		// getAnalyzeError marks a frame that failed the command's own checks.
		try {
			Constructor<CMD> con = mClassOfCommand.getDeclaredConstructor(byte[].class);
			command = con.newInstance(receivedDatas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final CMD tempCmd = (CMD) command;
		final String analyzeError = tempCmd.getAnalyzeError();
		final boolean checkOK = analyzeError == null;
		CMD backupCmd = null;
		if (checkOK) {
			//清除错误计数
			if (mErrorMax != mErrorCount.get()) {
				// The reset applies to any valid frame, whether or not it matches a sent command.
				mErrorCount.set(mErrorMax);
			}
			// Taking this lock keeps the removal from interleaving with countDownOver, which
			// checks for the same backup under this lock before resending.
			mTransmitFailureLock.lock();
			try {
				backupCmd = removeBackupCommand(tempCmd);
			} finally {
				mTransmitFailureLock.unlock();
			}
		}
		final CMD tempBackupCommand = backupCmd;

		// Callbacks run on a cached thread pool, so the receive loop is not blocked by them.
		// Frames arriving back to back may therefore be handled concurrently and not in arrival
		// order.
		mThreadPool2ProcessCommand.submit(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				if (checkOK) {
					// If the matched sent command handles the reply itself (its
					// callBackWhenSucceeded returns true), the decode listener is skipped; replies
					// with no matching backup go to the decode listener whenever one is set.
					boolean hasCallback = false;
					if(tempBackupCommand != null) 
						hasCallback = tempBackupCommand.callBackWhenSucceeded(Protocol.this, tempBackupCommand, tempCmd);
					if(!hasCallback && decodeCommandListener != null) {
						decodeCommandListener.decodeCommand(getTarget(), tempCmd);
					}
				} else {
					if (protocolEventListener != null) {
						protocolEventListener.whenCheckCommandError(getTarget(), receivedDatas, tempCmd, analyzeError);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Does nothing after close, since the backup maps are then null.
	 */
	private void backupCommand(CMD transCommand, boolean inQueue) {
		mBackupAllCommandLock.writeLock().lock();
		try {
			if (mBackupAllCmd != null) {
				Integer csk = transCommand.getSequence();
				mBackupAllCmd.put(csk, transCommand);
				if(inQueue) {
					mBackupQueueCmd.put(csk, transCommand);
				}
			}
		} finally {
			mBackupAllCommandLock.writeLock().unlock();
		}
	}

	/**
	 * 替换预备命令
	 * @param oldCmd
	 * @param newCmd
	 */
	private void replaceCommand(CMD oldCmd, CMD newCmd) {
		// Used when the queue's current command changed during retries. Under the write lock, the
		// old sequence's entries are swapped for the new command's, and the countdown moves from
		// the old command to the new one. The queue map entry is swapped only if the old command
		// was queued.
		if(!oldCmd.equals(newCmd)) {
			mBackupAllCommandLock.writeLock().lock();
			try {
				HashMap<Integer, CMD> backupQueueCmd = mBackupAllCmd;
				if (backupQueueCmd != null) {
					Integer old = oldCmd.getSequence(), now = newCmd.getSequence();
					backupQueueCmd.remove(old);
					backupQueueCmd.put(now, newCmd);
					backupQueueCmd = mBackupQueueCmd;
					if(backupQueueCmd.containsKey(old)) {
						backupQueueCmd.remove(old);
						backupQueueCmd.put(now, newCmd);
					}
					//开始替换倒计时
					oldCmd.stopCountDownThread();
					newCmd.startCountDownThread(this);
				}
			} finally {
				mBackupAllCommandLock.writeLock().unlock();
			}
		}
	}

	/**
	 * 获取发送命令所对应的备份命令<br/>
	 * @param transOrRecCommand 用于传输的命令或用于接收的命令
	 * @return 发送命令所对应的备份命令
	 */
	public CMD getBackupCommand(CMD transOrRecCommand) {
		CMD tempCmd = null;
		Integer csk = transOrRecCommand.getSequence();
		// A command with no sequence cannot be matched, so the lookup returns null.
		if (csk != null) {
			mBackupAllCommandLock.readLock().lock();
			try {
				if (mBackupAllCmd != null) {
					tempCmd = mBackupAllCmd.get(csk);
				}
			} finally {
				mBackupAllCommandLock.readLock().unlock();
			}
		}
		return tempCmd;
	}

	/**
	 * 移除发送命令所对应的备份命令
	 * @param transOrRecCommand 用于传输的命令或用于接收的命令
	 * @return 被移除的命令
	 */
	public CMD removeBackupCommand(CMD transOrRecCommand) {
		Integer csk = transOrRecCommand.getSequence();
		if (csk == null) {
			return null;
		}
		CMD backupCmd = null;
		mBackupAllCommandLock.writeLock().lock();
		try {
			if (mBackupAllCmd != null) {
				backupCmd = mBackupAllCmd.remove(csk);
				if (backupCmd != null) {
					// Stopping the countdown here ends retries for a command that got its reply or
					// exhausted its alerts.
					backupCmd.stopCountDownThread();
				}
				CMD keyCMD;
				// Only commands recorded as queued notify the queue controller, which receives the
				// finished command.
				if( (keyCMD = mBackupQueueCmd.remove(csk)) != null ) {
					mQueueController.notifyController(keyCMD);
				}
			}
		} finally {
			mBackupAllCommandLock.writeLock().unlock();
		}
		return backupCmd;
	}

	public void transmitCommandBaseQueue(String target, CMD command, boolean addToFirst) {
		CommandQueue<CMD> queue;
		if ((queue = mCommandQueue) != null) {
			// Without a prior createCommandQueue call, the command is silently dropped.
			queue.put(target, command, addToFirst);
		}
	}

	/**
	 * 发送命令
	 */
	public boolean transmitCommand(CMD transmitCommand, boolean ack) {
		return transmitCommand(transmitCommand, ack, false);
	}

	/**
	 * 
	 * @param transmitCommand
	 * @param ack 是否备份命令并等待应答
	 * @param inQueue 是否放置进队列
	 * @return
	 */
	protected boolean transmitCommand(CMD transmitCommand, boolean ack, boolean inQueue) {
		boolean isTransmit = false;
		Transmitter transmitter = mTransmitter;
		if (transmitter != null) {
			// A negative per-command alert limit, or a non-positive timeout, falls back to the
			// protocol defaults. The backup and countdown are set up before sending, so a reply
			// that arrives immediately still finds its backup.
			if (ack) {
				int alertMax = transmitCommand.getAlertMax();
				int timeoutMax = transmitCommand.getTimeoutMulti100msMax();
				alertMax = alertMax < 0 ? mAlertMax : alertMax;
				transmitCommand.setAlertMaxAndCount(alertMax, alertMax);
				timeoutMax = timeoutMax <= 0 ? mTimeoutMax: timeoutMax;
				transmitCommand.setTimeoutMulti100msMaxAndCount(timeoutMax);
				backupCommand(transmitCommand, inQueue);/** 将命令存放至备份器中 */
				transmitCommand.startCountDownThread(this);//启动定时器
			}
			byte[] data = transmitCommand.getWholeCommand();
			isTransmit = transmitter.transmitData(data);
			// A failed send reports 0 to the failure callback; the backup and countdown started
			// above stay in place.
			if (!isTransmit) {
				transmitCommand.callBackWhenFailed(this, transmitCommand, 0);
			}
		}
		return isTransmit;
	}

	public String getTarget() {
		return mTransmitter == null ? null : mTransmitter.getTarget();
	}

	/**
	 * alertToWholeCount is the number of alerts the command still has left, and the warning log
	 * shows how many were used: a limit of 3 with 1 left logs Alert: 2.
	 */
	public void countDownOver(CMD transmittedCommand, int alertToWholeCount) {
		mTransmitFailureLock.lock();
		try {
			// A missing backup means the reply already arrived or close ran, so only the command's
			// countdown is stopped.
			if (getBackupCommand(transmittedCommand) != null) {
				String dataStr = "";
				if (JLogUtil.isW) {
					byte[] datas = transmittedCommand.getWholeCommand();
					String charset = transmittedCommand.getCharset();
					if (charset == null) {
						dataStr = JStringUtil.byteArray2HexString(datas, true);
					} else {
						dataStr = new String(datas, charset);
					}
					LOG.w(TAG, "!!!!!!!!!!!!!!!!!!!! Failure to transmit(" + getTarget() + "): " + dataStr
							+ " {Alert: " + (transmittedCommand.getAlertMax() - alertToWholeCount) + "} !!!!!!!!!!!!!!!!!!!!");
				}
				// While alerts remain, the command is resent without ack, so no new backup is
				// made; only its timeout count is reset first.
				if (alertToWholeCount > 0) {//连续命令报警，重新传输
					CMD cmd2ResetTimeout = transmittedCommand;
					int timeoutMax = cmd2ResetTimeout.getTimeoutMulti100msMax();
					int alertMax = cmd2ResetTimeout.getAlertMax();
					CMD tempCMD = null;
					CommandQueue<CMD> cq = mCommandQueue;
					if(cq != null) {
						tempCMD = cq.getCurrentCommand();
					}
					// If the queue has moved on to another command, that command inherits the
					// alert limit, the remaining alerts and the timeout, and it replaces the old
					// command in the backup maps before being sent.
					if (tempCMD != null && !cmd2ResetTimeout.equals(tempCMD)) {//如果队列当前命令发生改变
						cmd2ResetTimeout = tempCMD;
						cmd2ResetTimeout.setAlertMaxAndCount(alertMax, alertToWholeCount);
						cmd2ResetTimeout.setTimeoutMulti100msMaxAndCount(timeoutMax);
						replaceCommand(transmittedCommand, cmd2ResetTimeout);
					} else {
						cmd2ResetTimeout.setTimeoutMulti100msMaxAndCount(timeoutMax);
					}
					transmitCommand(cmd2ResetTimeout, false);
				} else {//达到总的报警次数
					// Once alerts run out, one consecutive failure is counted. With a limit of 5,
					// the fifth exhausted command with no valid frame in between brings the
					// counter to 0; this fires whenTransmitErrorOver and restores the counter to
					// 5. The backup is then removed, as for a reply.
					int errorCount = mErrorCount.addAndGet(-1);
					LOG.e(TAG, "XXXXXXXXXXXXXXXXXXXX Failure to transmit(" + getTarget() + "): " + dataStr
							+ " {Error: " + (mErrorMax -errorCount) + "} XXXXXXXXXXXXXXXXXXXX");
					ProtocolEventListener<CMD> protocolEventListener = mProtocolEventListener;
					// The failure callback receives the protocol's default alert limit, not the
					// command's own.
					transmittedCommand.callBackWhenFailed(this, transmittedCommand, mAlertMax);
					if(protocolEventListener != null) {
						protocolEventListener.whenTransmitAlertOver(getTarget(), transmittedCommand);
					}
					if (errorCount <= 0) {
						LOG.e(TAG, "&&&&&&&&&&&&&&&&&&&& Error timer is over(" + getTarget() + "): " + dataStr
								+ " {Max: " + mErrorMax + "} &&&&&&&&&&&&&&&&&&&&");
						mErrorCount.set(mErrorMax);
						if(protocolEventListener != null) {
							protocolEventListener.whenTransmitErrorOver(getTarget(), transmittedCommand);
						}
					}
					//移除当前传送失败的命令
					removeBackupCommand(transmittedCommand);
				}
			} else if(transmittedCommand != null) {//不在传送
				transmittedCommand.stopCountDownThread();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			mTransmitFailureLock.unlock();
		}
	}

	/**
	 * The transport is released first, so afterwards getTarget returns null and transmitCommand
	 * returns false. Nulling the backup maps then turns later backup, lookup and removal calls
	 * into no-ops.
	 */
	public void close() {
		if (mTransmitter != null) {
			mTransmitter.close();
			mTransmitter = null;
		}

		mBackupAllCommandLock.writeLock().lock();
		try {
			if (mBackupAllCmd != null) {
				Collection<CMD> cmds = mBackupAllCmd.values();
				for (CMD cmd : cmds) {
					if(cmd != null) {
						cmd.stopCountDownThread();
					}
				}
				mBackupAllCmd.clear();
				mBackupAllCmd = null;
			}
			if (mBackupQueueCmd != null) {
				Collection<CMD> cmds = mBackupQueueCmd.values();
				for (CMD cmd : cmds) {
					if(cmd != null) {
						cmd.stopCountDownThread();
					}
				}
				mBackupQueueCmd.clear();
				mBackupQueueCmd = null;
			}
		} finally {
			mBackupAllCommandLock.writeLock().unlock();
		}
		if (mCommandQueue != null) {
			mCommandQueue.clearAll();
			mCommandQueue = null;
		}
		if (mQueueController != null) {
			mQueueController.close();
			mQueueController = null;
		}
		if (mThreadPool2ProcessCommand != null) {
			// shutdownNow interrupts running callback tasks and discards any that have not
			// started.
			mThreadPool2ProcessCommand.shutdownNow();
			mThreadPool2ProcessCommand = null;
		}
	}
}
