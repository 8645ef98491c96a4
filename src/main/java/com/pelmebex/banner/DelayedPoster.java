/*
 * Posts runnables to an Android Handler so that they can later be cancelled through the original
 * runnable. Each post links a TaskNode right after a sentinel and hands that node's WeakTask to
 * the handler. A running task unlinks its node before running the runnable, and removeCallbacks
 * unlinks a matching node and cancels its wrapper on the handler.
 */
package com.pelmebex.banner;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DelayedPoster {
    /**
     * Passed to every TaskNode, so this one lock guards the whole list.
     */
    private Lock lock = new ReentrantLock();

    /**
     * List head with no runnable; nodes reachable from here keep their runnables alive until they
     * run or are removed.
     */
    final TaskNode sentinel = new TaskNode(lock, null);

    private final Handler.Callback callback = null;

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so posted
     * runnables run on that thread.
     */
    private final CallbackHandler handler = new CallbackHandler();

    public final boolean post(Runnable runnable) {
        return handler.post(wrapTask(runnable));
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrapTask(runnable), delayMillis);
    }

    public final void removeCallbacks(Runnable runnable) {
        // The search starts at the newest node, so a runnable posted twice loses only its later
        // posting per call.
        WeakTask removed = sentinel.findTask(runnable);
        if (removed != null) handler.removeCallbacks(removed);
    }

    private WeakTask wrapTask(Runnable runnable) {
        if (runnable == null) throw new NullPointerException("Runnable can't be null");

        TaskNode taskNode = new TaskNode(lock, runnable);
        sentinel.insertAfter(taskNode);

        return taskNode.task;
    }

    /**
     * 使用弱引用包装指定的runnable的小/自删除可运行。
     */
    static class WeakTask implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakTask(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Taken into a local before unlinking, since afterwards the node, and with it its
            // strong hold on the runnable, is only weakly reachable.
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();
            if (node != null) node.remove();
            if (runnable != null) runnable.run();
        }
    }

    /**
     * 持有runnable及其包装任务的链表节点。
     * 链表操作由共享锁保护。
     */
    static class TaskNode {
        final Runnable runnable;
        final WeakTask task;
        Lock lock;
        TaskNode prev;
        TaskNode next;

        public TaskNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.task = new WeakTask(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * Removes current node from the list.
         */
        public WeakTask remove() {
            lock.lock();
            try {
                // Clearing both links makes a repeated remove() a no-op that still returns the
                // task.
                if (prev != null) prev.next = next;
                if (next != null) next.prev = prev;
                next = null;
                prev = null;
                return task;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 将新节点插入当前节点后的列表。
         */
        public void insertAfter(TaskNode newNext) {
            lock.lock();
            try {
                // The old successor's back link is fixed before next is overwritten.
                if (next != null) next.prev = newNext;
                newNext.next = next;
                next = newNext;
                newNext.prev = this;
            } finally {
                lock.unlock();
            }
        }

        /**
         * 查找并移除与参数对应的任务
         */
        public WeakTask findTask(Runnable find) {
            lock.lock();
            try {
                TaskNode current = next;
                while (current != null) {
                    // Matching is by identity; remove() relocks the ReentrantLock already held
                    // here, which reentrancy allows on the same thread.
                    if (current.runnable == find) return current.remove();
                    current = current.next;
                }
                return null;
            } finally {
                lock.unlock();
            }
        }
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef = null;

        @Override
        public void handleMessage(Message message) {
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(message);
                }
            }
        }
    }
}
