package com.htc.vr.sdk.util;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Hands out sequential serial numbers and lets threads wait until their number is served.
 */
public class NumberDispenser {
    private static String TAG = NumberDispenser.class.getSimpleName();

    private final Object 			lock = new Object();
    private Queue<Integer>    		mNumTaskQueue = new LinkedList<Integer>();
    private Queue<Integer>    		mExpiredList = new LinkedList<Integer>();
    private static int  			MaximumNumberOfTimes = 10; // 10 times
    private int         			mCurrentTaskNumber = 0;
    /**
     * This is the last issued serial. It wraps from Integer.MAX_VALUE back to 1, so InvalidNumber
     * (0) is never issued.
     */
    private int         			mSEQUENCE_NUMBER = 0;
    /**
     * Counts peeks since the head was last removed. removeTaskNumber() resets it.
     */
    private int         			mCount = 0;

    public static int InvalidNumber = 0;


    private boolean checkExpiredNum(int serialNumber) {
        boolean isExpired= false;
        synchronized (this.lock) {
            if (mExpiredList.remove((Integer) serialNumber)) {
                isExpired = true;
            }
        }

        return isExpired;
    }

    private Integer peekTaskNumber() {
        Integer num = 0;

        // The lock covers the whole peek, so two waiters cannot expire the same head twice.
        synchronized (this.lock) {
            if (isEmptyTaskNumber()) {
                num = InvalidNumber;
            } else {
                // The head number was peeked too often without being served: mark it as expired.
                if (isExpiredTaskNumber()) {
                    // The expired head moves to the expired list, so its waiter can detect this and
                    // stop, and later numbers can proceed.
                    Integer expiredNum = mNumTaskQueue.peek();
                    pushExpiredItem(expiredNum);
                    removeTaskNumber(expiredNum);
                    if (isEmptyTaskNumber()) {
                        return InvalidNumber;
                    }
                }

                mCount++;

                num = mNumTaskQueue.peek();

                if(num == null) {
                    num = InvalidNumber;
                } else {
                    mCurrentTaskNumber = num;
                }
            }
        }

        return num;
    }

    private void pushExpiredItem(int nSerial) {
        synchronized(this.lock) {
            mExpiredList.add(nSerial);
        }
    }

    public int getCountInQueue() {
        synchronized (this.lock) {
            return mNumTaskQueue.size();
        }
    }

    public int getCurrentSerialNumber() {
        return mSEQUENCE_NUMBER;
    }

    public int getNextSerialNumber() {
        synchronized (this.lock) {
            mSEQUENCE_NUMBER = (mSEQUENCE_NUMBER < Integer.MAX_VALUE) ? mSEQUENCE_NUMBER + 1 : 1;
            mNumTaskQueue.add(mSEQUENCE_NUMBER);
            return mSEQUENCE_NUMBER;
        }
    }

    public boolean isEmptyTaskNumber() {
        synchronized (this.lock) {
            return mNumTaskQueue.isEmpty();
        }
    }

    /**
     * The head expires once the peek count exceeds 10 per queued number. For example, 3 queued
     * numbers allow 30 peeks.
     */
    public boolean isExpiredTaskNumber() {
        int waitThreadNum = getCountInQueue();
        int maxTimes = waitThreadNum * MaximumNumberOfTimes;

        return (mCount > maxTimes);
    }

    public void release() {
        synchronized (this.lock) {
            mNumTaskQueue.clear();
            mExpiredList.clear();
            mCount = 0;
        }
    }

    public void removeTaskNumber(Integer serialNumber) {
        synchronized (this.lock)
        {
            mNumTaskQueue.remove(serialNumber);// remove the indicated element from the queue.
            mCount = 0;
        }
    }

    /**
     * Spins with yields until serialNumber reaches the head, then removes it and returns false.
     * Returns true if the number was expired instead. An empty queue returns at once: true if the
     * number had expired, else false.
     */
    public boolean waitForSerialNumber(int serialNumber) {
        boolean isExpiredNumber = false;

        while(!isEmptyTaskNumber())
        {
            Integer taskNumber;
            taskNumber = peekTaskNumber();
            if(serialNumber == taskNumber) {
                removeTaskNumber(taskNumber);
                break;
            }

            // An expired number is removed from the expired list on detection, so each expiry is
            // reported only once.
            if(checkExpiredNum(serialNumber)){
                isExpiredNumber = true;
                Log.e(TAG, "Error: The SerialNumber("+serialNumber+") is expired. thread suspend.");
                break;
            }
            Thread.yield(); //Causes the currently executing thread object to temporarily pause and allow other threads to execute.
        }

        return isExpiredNumber || checkExpiredNum(serialNumber);
    }
}
