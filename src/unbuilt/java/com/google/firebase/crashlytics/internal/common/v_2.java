/*
 * Holds one shared, single-threaded executor and a bounded blocking wait on a Tasks API Task. The
 * static block builds the executor, wraps it so its configuration cannot be changed, and registers
 * a shutdown-hook thread that is given the executor. a(Task) schedules a continuation on that
 * executor, waits for a limited time, then returns or throws depending on the task's state.
 */
package com.google.firebase.crashlytics.internal.common;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public abstract class v_2 {
    public static final ExecutorService a;

    static {
        // Core and maximum size are both 1 and the queue is unbounded, so continuations run one at
        // a time in submission order, and DiscardPolicy silently drops work only when the executor
        // rejects it, as after shutdown.
        a = Executors.unconfigurableExecutorService(
                new ThreadPoolExecutor(1,
                        1,
                        0,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(),
                        new r_2(
                                new AtomicLong(1),
                                0
                        ),
                        new ThreadPoolExecutor.DiscardPolicy()
                )
        );

        Runtime.getRuntime().addShutdownHook(
                new Thread(
                        new q_2(
                                a,
                                1
                        ),
                        "Crashlytics Shutdown Hook for awaitEvenIfOnMainThread task continuation executor"
                )
        );
    }

    /**
     * The latch's await result is ignored, and the task's own state decides the outcome. Success
     * returns normally and discards the result, while a cancelled task throws
     * CancellationException. A failed task throws IllegalStateException wrapping its exception,
     * and a task still running throws TimeoutException. InterruptedException from await
     * propagates.
     */
    public static void a(Task task) throws InterruptedException,
            TimeoutException {
        // Wait a shorter time on the main thread than on background threads
        CountDownLatch latch = new CountDownLatch(1);
        androidx.credentials.playservices.b_2 continuation = new androidx.credentials.playservices.b_2(latch, 21);
        task.continueWith(a, continuation);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            latch.await(3000L, TimeUnit.MILLISECONDS);
        } else {
            latch.await(4000L, TimeUnit.MILLISECONDS);
        }
        if (task.isSuccessful()) {
            task.getResult();
        } else if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        } else if (task.isComplete()) {
            throw new IllegalStateException(task.getException());
        } else {
            throw new TimeoutException();
        }
    }
}
