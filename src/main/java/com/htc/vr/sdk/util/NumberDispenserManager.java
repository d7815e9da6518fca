/*
 * Keeps one NumberDispenser per integer key in a map guarded by a lock, creating a dispenser the
 * first time a key is looked up. Serial number, wait and pop calls look up the dispenser for the
 * key and forward to it, so each key orders its own waiters independently. A static single-thread
 * executor is shared for running submitted runnables in order.
 */
package com.htc.vr.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * NumberDispenserManager manage many the NumberDispenser.
 *
 * Use the ID(key) to take the NumberDispenser object.
 */

public class NumberDispenserManager {
    private static String TAG = NumberDispenserManager.class.getSimpleName();
    /**
     * Created lazily by getExecutorInstance; static synchronized access means only one is created,
     * and its single thread runs runnables in submission order.
     */
    private static Executor mExecutor = null;

    private final Object lock = new Object();

    private Map<Integer, NumberDispenser> mNumTaskMap = new HashMap<Integer, NumberDispenser>();

    public static void executeRunable(Runnable runnable) {
        getExecutorInstance().execute(runnable);
    }

    public static synchronized Executor getExecutorInstance() {
        if (null == mExecutor) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * Never returns null: an unknown key gets a new registered dispenser. newNumberDispenser takes
     * the same lock again on the same thread, which Java monitors allow.
     */
    public NumberDispenser findNumberDispenser(int key) {
        NumberDispenser taskNumber = null;
        synchronized (this.lock) {
            if (mNumTaskMap.containsKey(key)) {
                Iterator it = mNumTaskMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    // Unboxes the stored key for the comparison.
                    if ( (int)pairs.getKey() == key) {
                        return (NumberDispenser) pairs.getValue();
                    }
                }

            } else {
                taskNumber = newNumberDispenser(key);
            }
        }
        return taskNumber;
    }

    public int getNextSerialNumber(int key) {
        return findNumberDispenser(key).getNextSerialNumber();
    }

    /**
     * Sums each dispenser's queue length; each getCountInQueue takes that dispenser's own lock
     * while the manager lock is held.
     */
    public int getTotalCountInQueue() {
        int totalCountInQueue = 0;
        synchronized (this.lock) {
            if (mNumTaskMap.isEmpty()) {
                totalCountInQueue = 0;
            } else {
                Iterator it = mNumTaskMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    NumberDispenser taskNumber = (NumberDispenser) pairs.getValue();
                    totalCountInQueue += taskNumber.getCountInQueue();
                }
            }
        }

        return totalCountInQueue;
    }

    public NumberDispenser newNumberDispenser(int key) {
        NumberDispenser taskNumber = new NumberDispenser();
        synchronized (this.lock) {
            mNumTaskMap.put(key, taskNumber);
        }
        return taskNumber;
    }

    /**
     * Removes the serial wherever it sits in that key's queue and resets its peek count; an
     * unknown key gets a fresh empty dispenser.
     */
    public void popTaskNumber(int nKey, int nSerial) {
        NumberDispenser taskNumber = findNumberDispenser(nKey);
        taskNumber.removeTaskNumber(nSerial);
    }

    /**
     * Each dispenser's queues are cleared before the map is emptied; later lookups create fresh
     * dispensers whose serial numbers begin again at 1.
     */
    public void release() {
        synchronized (this.lock) {
            Iterator it = mNumTaskMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                ((NumberDispenser) pairs.getValue()).release();
            }
            mNumTaskMap.clear();
        }
    }

    /**
     * Blocks the calling thread, spinning with yields, until the serial reaches the head of that
     * key's queue; returns true when the serial expired instead.
     */
    public boolean waitForSerialNumber(int key, int serialNumber) {
        NumberDispenser numberDispenser = findNumberDispenser(key);

        return numberDispenser.waitForSerialNumber(serialNumber);
    }
}
