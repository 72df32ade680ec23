/*
 * Queues AsyncTask jobs under integer request codes and runs them one at a time through a lazily
 * created singleton. Callers add jobs with newTask and start one with executeNextTask. They then
 * call notifyTaskFinish when it ends, which records the result and starts the next pending job.
 * Pending jobs sit in a SortedHashMap that pairs a HashMap from request code to job with a TreeMap
 * ordered by the job comparator, so the highest priority job, and among equals the earliest
 * created, is taken first. The manager treats the taken job as running until notifyTaskFinish,
 * clearTasks or cancelTasks clears it.
 */
package com.privodex.quintadolagoapp.Managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class TaskManager {

    private static final String TAG = "TaskManager";

    /**
     * Priorities are limited to -100..100, which fits the byte field in ManagerTask.
     */
    private static final byte PRIORITY_MAX = 100;
    /**
     * Once this many jobs are pending, a queued executeNextTask call made while a job runs throws
     * instead of returning.
     */
    private int mToExecuteLimit = 10;
    private static TaskManager sInstance;
    /**
     * Entry taken from mTasks; its key is the request code that notifyTaskFinish and
     * getCurrentTaskId report.
     */
    private Map.Entry<Integer, ManagerTask> mCurrentTask;
    private SortedHashMap<Integer, ManagerTask> mTasks;
    private Object mLastTaskResult;
    /**
     * Set only after execute is called, so a job cancelled for lack of network leaves it false
     * even though mCurrentTask is set.
     */
    private boolean mIsTaskRunning;

    private TaskManager() {
        mIsTaskRunning = false;
        // This comparator, not ManagerTask.compareTo, decides the TreeMap order and which pending
        // job comes first.
        mTasks = new SortedHashMap<>(ManagerTask.getPriorityComparator());
    }

    private static TaskManager getManager() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    /**
     * Same as the full overload with priority 0.
     */
    public static void newTask(Context context, AsyncTask task, int requestCode, boolean reqNet, Object... params) {
        newTask(context, task, requestCode, 0, reqNet, params);
    }

    public static void newTask(Context context, AsyncTask task, int requestCode, int priority, boolean reqNet, Object... params) {
        Log.d(TAG, "Adding new task with RQ: " + requestCode);
        // getManager() creates the instance here, which is why the following lines can use
        // sInstance directly; an existing job is removed first because SortedHashMap.put throws on
        // a duplicate key.
        if (getManager().mTasks.containsKey(requestCode)) {
            sInstance.mTasks.remove(requestCode);
        }
        // An out-of-range priority throws here, after any older job with the same code has already
        // been removed.
        ManagerTask t = new ManagerTask(task, context, params, reqNet, priority);
        sInstance.mTasks.put(requestCode, t);
    }

    /**
     * Does nothing when no job is pending. While a job runs, queue false throws, and queue true
     * throws only once the pending count reaches the limit (for example, 10 pending with limit
     * 10), otherwise returning so notifyTaskFinish can start the job later.
     */
    public static void executeNextTask(boolean queue) {
        if (getManager().mTasks.size() == 0) {
            return;
        }
        if (isCurrentTaskRunning()) {
            if (!queue) {
                throw new RuntimeException("There is a task already running");
            } else if (sInstance.mTasks.size() >= sInstance.mToExecuteLimit) {
                throw new RuntimeException("Tasks to execute has reached its limit");
            }
            return;
        }
        // Removes the job from both maps before the network check, so a job cancelled below is not
        // kept pending.
        sInstance.mCurrentTask = sInstance.mTasks.pollFirstEntry();
        ManagerTask next = sInstance.mCurrentTask.getValue();
        if (next.reqNet) {
            ConnectivityManager cm =
                    (ConnectivityManager) next.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network info counts as disconnected; mIsTaskRunning stays false, so
            // isCurrentTaskRunning returns false and the next call can take another job.
            if (!(activeNetwork != null && activeNetwork.isConnected())) {
                Log.d(TAG, "Not network available. Cancelling: " + sInstance.mCurrentTask.getKey() + " " + sInstance.mCurrentTask.getValue().toString());
                next.task.cancel(true);
                return;
            }
        }

        Log.d(TAG, "Executing: " + sInstance.mCurrentTask.getKey() + " " + sInstance.mCurrentTask.getValue().toString());
        next.execute();
        sInstance.mIsTaskRunning = true;
    }

    /**
     * Returns -1 when the manager was never created, otherwise the finished job's request code.
     * Needs a current job, since mCurrentTask.getKey() is read before it is cleared.
     */
    public static int notifyTaskFinish(Object result) {
        if (sInstance == null) {
            return -1;
        }
        int taskCode = sInstance.mCurrentTask.getKey();
        sInstance.mLastTaskResult = result;
        sInstance.mCurrentTask = null;
        sInstance.mIsTaskRunning = false;
        if (sInstance.mTasks.size() > 0) {
            // Safe to pass false: the running flag was just cleared, so the running-task check
            // cannot throw.
            executeNextTask(false);
        }
        return taskCode;
    }

    public static Object getLastTaskResult() {
        return getManager().mLastTaskResult;
    }

    /**
     * Cancels the running job and drops all pending ones; clearing mCurrentTask is enough for
     * isCurrentTaskRunning to report false.
     */
    public static void clearTasks() {
        if (sInstance == null) {
            return;
        }
        if (isCurrentTaskRunning()) {
            sInstance.mCurrentTask.getValue().cancel(true);
        }
        sInstance.mTasks.clear();
        sInstance.mCurrentTask = null;
    }

    public static boolean isCurrentTaskRunning() {
        return getManager().mCurrentTask != null && sInstance.mIsTaskRunning;
    }

    public static Integer getCurrentTaskId() {
        return isCurrentTaskRunning() ? sInstance.mCurrentTask.getKey() : null;
    }

    /**
     * For each code, drops it from the pending jobs and, if it is the current job with AsyncTask
     * status RUNNING, cancels it and clears mCurrentTask; a current job in another status stays
     * current.
     */
    public static void cancelTasks(int[] rqCodes) {
        if (sInstance == null) {
            return;
        }
        for (int rq : rqCodes) {
            if (sInstance.mTasks.containsKey(rq)) {
                sInstance.mTasks.remove(rq);
            }
            if (sInstance.mCurrentTask != null) {
                if (rq == sInstance.mCurrentTask.getKey() &&
                        sInstance.mCurrentTask.getValue().task.getStatus() == AsyncTask.Status.RUNNING) {
                    sInstance.mCurrentTask.getValue().cancel(true);
                    sInstance.mCurrentTask = null;
                }
            }
        }
    }

    /**
     * The new limit must exceed the current pending count: with 3 pending, limit 3 throws and
     * limit 4 is accepted.
     */
    public static void setTasksToExecuteLimit(int limit) {
        if (getManager().mTasks.size() >= limit) {
            throw new RuntimeException("Number of Tasks to execute ("+sInstance.mTasks.size()+") exceeds new limit");
        }
        sInstance.mToExecuteLimit = limit;
    }

    /**
     * Wraps an AsyncTask with the context, parameters, network flag and priority needed to start
     * it later; equality depends only on the wrapped AsyncTask.
     */
    private static class ManagerTask implements Comparable<ManagerTask> {

        protected AsyncTask task;
        protected Context context;
        protected Object[] params;
        protected boolean reqNet;
        protected byte priority;
        // Tasks of equal priority keep the order they were queued in.
        private static long sQueued;
        /**
         * Each instance takes the counter's value and then increments it, so an earlier-created
         * task holds a smaller value.
         */
        private final long queued = sQueued++;

        protected ManagerTask(AsyncTask task, Context context, Object[] params, boolean reqNet, int priority) {
            this.task = task;
            this.context = context;
            this.params = params;
            this.reqNet = reqNet;
            if (priority >= -PRIORITY_MAX && priority <= PRIORITY_MAX) {
                this.priority = (byte) priority;
            } else {
                throw new IllegalArgumentException("priority must be a value between -" + PRIORITY_MAX + " and " + PRIORITY_MAX);
            }
        }

        public ManagerTask(AsyncTask task, Context context, Object[] params, boolean reqNet) {
            this(task, context, params, reqNet, 0);
        }

        /**
         * With no params, a null Void array is passed to the varargs execute.
         */
        protected void execute() {
            if (params != null) {
                task.execute(params);
            } else {
                task.execute((Void[]) null);
            }
        }

        protected void cancel(boolean mayInterruptIfRunning) {
            task.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean equals(Object obj) {
            // Two wrappers around the same AsyncTask are equal, so the comparator returns 0 for
            // them and SortedHashMap.put rejects the second.
            return obj instanceof ManagerTask && this.task.equals(((ManagerTask) obj).task);
        }

        /**
         * The same AsyncTask gives 0. Otherwise a higher priority comes first: priorities 5 and 2
         * give 2 - 5 = -3, so the 5 sorts first. Equal priorities fall back to the smaller
         * creation counter. Byte values within ±100 cannot overflow the subtraction.
         */
        protected static Comparator<ManagerTask> getPriorityComparator() {
            return new Comparator<ManagerTask>() {
                @Override
                public int compare(ManagerTask o1, ManagerTask o2) {
                    if (o1.equals(o2)) {
                        return 0;
                    } else {
                        int comp = o2.priority - o1.priority;
                        return comp == 0 ? Long.compare(o1.queued, o2.queued) : comp;
                    }
                }
            };
        }

        @Override
        public int compareTo(@NonNull ManagerTask another) {
            // Only tells equal from unequal; mTasks orders through getPriorityComparator instead.
            return this.equals(another) ? 0 : 1;
        }
    }

    /**
     * HashMap from key to value plus a TreeMap from value back to key, kept in step by put, remove
     * and clear. Each value must be unique under the TreeMap ordering, and values(), keySet() and
     * iteration follow that order.
     */
    public static class SortedHashMap<K, V extends Comparable<V>> extends HashMap<K, V> implements Iterable<V> {

        TreeMap<V, K> sortedMap;

        private static final String TAG = "SortedHashMap";

        public SortedHashMap() {
            super();
            sortedMap = new TreeMap<V, K>();
        }

        public SortedHashMap(int capacity) {
            super(capacity);
            sortedMap = new TreeMap<V, K>();
        }

        public SortedHashMap(Comparator<V> comparator) {
            super();
            sortedMap = new TreeMap<V, K>(comparator);
        }

        public SortedHashMap(int capacity, float loadFactor) {
            super(capacity, loadFactor);
            sortedMap = new TreeMap<V, K>();
        }

        public SortedHashMap(Map<? extends K, ? extends V> map) {
            this();
            this.putAll(map);
        }

        public SortedHashMap(Map<? extends K, ? extends V> map, Comparator<V> comparator) {
            this(map.size(), comparator);
            // Each entry goes through the overridden put, so it is also mirrored into sortedMap.
            this.putAll(map);
        }

        public SortedHashMap(int capacity, Comparator<V> comparator) {
            super(capacity);
            sortedMap = new TreeMap<V, K>(comparator);
        }

        /**
         * Unlike HashMap, a repeated key or a value equal under the comparator throws instead of
         * replacing, so callers must remove first.
         */
        public V put(K key, V value) {
            if (sortedMap.containsKey(value) || super.containsKey(key)) {
                throw new IllegalArgumentException("Key or Value already inserted");
            }
            sortedMap.put(value, key);
            return super.put(key, value);
        }

        /**
         * Goes through put one entry at a time, so a duplicate throws partway and leaves the
         * earlier entries inserted.
         */
        @Override
        public void putAll(Map<? extends K, ? extends V> map) {
            for (Entry<? extends K, ? extends V> e : map.entrySet()) {
                this.put(e.getKey(), e.getValue());
            }
        }

        /**
         * Finds the value by key, then removes it from the TreeMap; a value the TreeMap cannot
         * find there means the comparator does not return 0 for equal values.
         */
        public V remove(Object key) {
            V r = super.remove(key);
            K key2 = r != null ? sortedMap.remove(r) : null;
            if (r != null && key2 == null) {
                throw new RuntimeException("Comparator is not well implemented. Must return 0 if equals.");
            }
            return r;
        }

        /**
         * Returns the key paired with the value, or null when the TreeMap holds no such value.
         */
        public K removeValue(V value) {
            K key = sortedMap.remove(value);
            V v = super.remove(key);
            if (v != null && key == null) {
                throw new RuntimeException("Comparator is not well implemented. Must return 0 if equals.");
            }
            return key;
        }

        /**
         * The result holds one entry per key, null where a key was absent.
         */
        public Collection<V> removeKeys(Collection<K> keys) {
            Collection<V> list = new ArrayList<>();
            for (K key : keys) {
                list.add(this.remove(key));
            }
            return list;
        }

        public Collection<K> removeValues(Collection<V> values) {
            Collection<K> list = new ArrayList<>();
            for (V value : values) {
                list.add(this.removeValue(value));
            }
            return list;
        }

        @Override
        public boolean containsValue(Object value) {
            // Membership follows the TreeMap comparator, not the values' equals.
            return sortedMap.containsKey(value);
        }

        public void clear() {
            super.clear();
            sortedMap.clear();
        }

        public Comparator<? super V> comparator() {
            return sortedMap.comparator();
        }

        @NonNull
        public Collection<V> values() {
            // A live view of the TreeMap keys, in sorted order.
            return sortedMap.keySet();
        }

        public Set<K> hashMapKeySet() {
            // The HashMap's own unordered key view.
            return super.keySet();
        }

        @NonNull
        public Set<K> keySet() {
            // A copy of the keys in value order; changes to it do not reach the map.
            return new LinkedHashSet<K>(sortedMap.values());
        }

        /**
         * TreeMap.firstKey throws NoSuchElementException when empty; otherwise the smallest value
         * is removed from both maps.
         */
        public V poll() {
            V first = sortedMap.firstKey();
            this.removeValue(first);
            return first;
        }

        /**
         * The TreeMap's first pair is removed when the anonymous entry is built; its value and key
         * are swapped back, and the key is then removed from the HashMap. When the map is empty,
         * getKey throws NullPointerException, which is why executeNextTask checks the size first.
         */
        public Entry<K, V> pollFirstEntry() {
            Entry<K, V> entry = new Entry<K, V>() {
                Entry<V, K> entryI = sortedMap.pollFirstEntry();

                @Override
                public K getKey() {
                    return entryI.getValue();
                }

                @Override
                public V getValue() {
                    return entryI.getKey();
                }

                @Override
                public V setValue(V object) {
                    // Read-only entry: changes nothing and returns null.
                    return null;
                }
            };
            super.remove(entry.getKey());
            return entry;
        }

        /**
         * Smallest value without removing it; throws when empty.
         */
        public V peek() {
            return sortedMap.firstKey();
        }

        @Override
        public Iterator<V> iterator() {
            return sortedMap.keySet().iterator();
        }
    }
}
