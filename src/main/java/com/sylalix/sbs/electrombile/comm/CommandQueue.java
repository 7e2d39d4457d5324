/*
 * Keeps a bounded, lock-guarded queue of commands keyed by a unique mark; a mark sits in the order
 * list at most once, so putting a command under a mark that is already queued replaces or merges
 * the stored command instead of taking a new slot. Producers call put, which blocks while the list
 * is full. A consumer calls take, which blocks while it is empty and returns the head without
 * removing it, remembering its mark as current. The head leaves the queue only through
 * removeCurrentCommand, so take followed by removeCurrentCommand is the order that advances the
 * queue.
 */
package com.sylalix.sbs.electrombile.comm;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandQueue<CMD extends BaseCommand<CMD>> {

    /**
     * Called only from put, under the queue lock, when a new command arrives for a mark that is
     * already queued; the returned command replaces the stored one.
     */
    public interface CommandComposor<CMD extends BaseCommand<CMD>> {
        /**
         * Merge two commands with the same unique-mark into one ,and return the new one.
         *
         * @param uniqueMark:The mark of two commands
         * @param newCmd     :the new command
         * @param oldCmd     :the old command
         * @return CMD :the new command after merging
         */
        CMD composeCommand(String uniqueMark, CMD newCmd, CMD oldCmd);
    }

    private final Lock mLock = new ReentrantLock();
    private final Condition mNotFull = mLock.newCondition();
    private final Condition mNotEmpty = mLock.newCondition();

    /**
     * Capacity counts distinct marks, not commands; the constructor rejects zero or negative
     * sizes.
     */
    private int mQueueSize = -1;

    /**
     * Fixes the order of marks, while the map holds each mark's command; put and
     * removeCurrentCommand change both together.
     */
    private final LinkedList<String> mAllUniqueMarks = new LinkedList<String>();
    private final HashMap<String, CMD> mAllCommands;
    /**
     * Mark of the command last handed out by take; it is null before the first take and after
     * removeCurrentCommand.
     */
    private String mCurrentUniqueMark = null;

    private CommandComposor<CMD> mCommandComposor;

    public CommandQueue(int queueSize) {

        if (queueSize <= 0) {
            throw new RuntimeException("The size of queue should be positive number.");
        }
        mQueueSize = queueSize;
        mAllCommands = new HashMap<String, CMD>(queueSize);
    }

    public void setCommandComposor(CommandComposor<CMD> commandComposor) {
        mCommandComposor = commandComposor;
    }

    public void put(String uniqueMark, CMD newCmd, Boolean isAdd2First) {
        mLock.lock();
        try {
            // The full check comes before the existing-mark check, so with size 2 and marks A and
            // B queued, putting A again still waits.
            while (mQueueSize == mAllUniqueMarks.size()) {
                try {
                    mNotFull.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            boolean isExist = (-1 != mAllUniqueMarks.indexOf(uniqueMark));
            boolean has2Compose = (mCommandComposor != null);

            // isAdd2First only places new marks; an existing mark keeps its position, e.g. B
            // queued behind A stays second even when re-put with isAdd2First true.
            if (isAdd2First) {
                if (!isExist) {
                    mAllUniqueMarks.addFirst(uniqueMark);
                }

            } else {
                if (!isExist) {
                    mAllUniqueMarks.addLast(uniqueMark);
                }
            }

            // With no composer set, a re-put simply overwrites the older command.
            if (isExist && has2Compose) {
                CMD oldCmd = mAllCommands.get(uniqueMark);
                CMD composedCmd = mCommandComposor.composeCommand(uniqueMark, newCmd, oldCmd);
                mAllCommands.put(uniqueMark, composedCmd);
            } else {
                mAllCommands.put(uniqueMark, newCmd);
            }
            mNotEmpty.signal();
        } finally {
            mLock.unlock();
        }
    }

    public CMD take() {
        mLock.lock();
        try {
            while (mAllUniqueMarks.size() == 0) {
                try {
                    mNotEmpty.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with no command, so a closing controller stops.
                    return null;
                }
            }

            // The head stays queued until removeCurrentCommand() is called
            mCurrentUniqueMark = mAllUniqueMarks.getFirst();
            CMD cmd = mAllCommands.get(mCurrentUniqueMark);
            mNotFull.signal();
            return cmd;

        } finally {
            mLock.unlock();
        }
    }

    public CMD getCurrentCommand() {
        mLock.lock();
        try {
            if (mCurrentUniqueMark == null) {
                return null;
            }

            // May return a merged command if put composed a newer one under this mark after take.
            return mAllCommands.get(mCurrentUniqueMark);
        } finally {
            mLock.unlock();
        }
    }

    public void removeCurrentCommand() {
        mLock.lock();
        try {
            if (mAllUniqueMarks.size() == 0) {
                return;
            }

            // The nested call re-acquires the reentrant lock this thread already holds; with no
            // take since the last removal it returns null and nothing is removed.
            CMD currentCmd = getCurrentCommand();
            if (currentCmd == null) {
                return;
            }
            // Removes by mark rather than position, so it still works if a later put with
            // isAdd2First placed another mark ahead of the current one.
            mAllUniqueMarks.remove(mCurrentUniqueMark);
            mAllCommands.remove(mCurrentUniqueMark);
            mCurrentUniqueMark = null;
        } finally {
            mLock.unlock();
        }
    }

    public void clearAll() {
        mLock.lock();
        try {
            mAllUniqueMarks.clear();

            if (mAllCommands != null) {
                mAllCommands.clear();
            }
        } finally {
            mLock.unlock();
        }
    }

    public boolean isExist(String uniqueMark) {
        mLock.lock();
        try {
            // Linear scan of the mark list, done under the lock so it sees a consistent state.
            return (-1 != mAllUniqueMarks.indexOf(uniqueMark));
        } finally {
            mLock.unlock();
        }

    }
}
