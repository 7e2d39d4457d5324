/*
 * Runs a worker thread that sends queued commands one at a time through a Protocol and waits after
 * each send until notifyController reports an answer. The loop takes the queue head, sets the
 * processing flag and transmits; notifyController clears the flag, removing the head only if the
 * answered command equals it, and wakes the loop. The queue is obtained from the protocol, so it
 * is shared with whatever puts commands there. close ends the loop by clearing the running flag
 * and interrupting the thread.
 */
package com.sylalix.sbs.electrombile.comm;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandQueueController<CMD extends BaseCommand<CMD>> extends Thread {
    private final Lock mLock = new ReentrantLock();
    private final Condition mCond = mLock.newCondition();
    private final CommandQueue<CMD> mQueue;

    private boolean mIsRunning;
    private boolean mIsProcessing;
    private Protocol<CMD> mProtocol;

    public CommandQueueController(Protocol<CMD> protocol) {
        mProtocol = protocol;
        mIsRunning = true;
        mIsProcessing = false;
        mQueue = mProtocol.getCommandQueue();
    }

    /**
     * Ignored unless a command is awaiting an answer; lastCommand must not be null. An answer not
     * equal to the current command still clears the flag but leaves the head queued, so the loop
     * takes and sends it again.
     */
    public void notifyController(CMD lastCommand) {
        mLock.lock();
        try {
            if (!mIsProcessing) {
                return;
            }

            CMD currentCmd = mQueue.getCurrentCommand();
            if (lastCommand.equals(currentCmd)) {
                mQueue.removeCurrentCommand();
            }

            mIsProcessing = false;
            mCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void run() {
        while (mIsRunning) {
            mLock.lock();

            try {
                // Wait until the command being processed has been answered
                while (mIsProcessing) {
                    try {
                        mCond.await();
                    } catch (InterruptedException e) {
                        // close() interrupts; stop rather than wait for an answer.
                        return;
                    }
                }

                // The lock is released while take() blocks, so notifyController() is not held up.
                mLock.unlock();
                // take returns null when interrupted, and then nothing is sent.
                CMD cmd = mQueue.take();
                mLock.lock();
                if (cmd != null) {
                    mIsProcessing = true;
                    // transmitCommand runs with the lock held, so a notifyController from another
                    // thread waits until it returns; setting the flag first keeps that call from
                    // being ignored.
                    boolean isSuccess = mProtocol.transmitCommand(cmd, true, true);
                    if (!isSuccess) {
                        mProtocol.removeBackupCommand(cmd);
                    }
                }
            } finally {
                mLock.unlock();
            }


        }
    }

    public void close() {
        // Either wait in run ends on the interrupt; the loop then stops through the return or the
        // cleared flag.
        mIsRunning = false;
        if (!isInterrupted()) {
            interrupt();
        }
    }
}
