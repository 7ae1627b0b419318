// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): not the real SDK.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an asynchronous call. Listeners run on the main thread once the task is complete,
 * also when they are added after completion. A TaskCompletionSource completes it.
 */
public class Task<T> {
    private boolean m_complete;
    private T m_result;
    private Exception m_exception;
    private final List<Runnable> m_waiting = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return m_complete;
    }

    public synchronized boolean isSuccessful() {
        return m_complete && m_exception == null;
    }

    public synchronized T getResult() {
        if (!m_complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task throws a plain RuntimeException wrapping its exception in this stub,
        // unlike Play services, which throws RuntimeExecutionException, so code that catches that
        // type will not catch it here.
        if (m_exception != null) throw new RuntimeException(m_exception);
        return m_result;
    }

    public synchronized Exception getException() {
        return m_exception;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(m_result);
        });
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            if (!isSuccessful()) listener.onFailure(m_exception);
        });
        return this;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    void complete(T result, Exception exception) {
        List<Runnable> waiting;
        synchronized (this) {
            if (m_complete) throw new IllegalStateException("Task is already complete");
            m_complete = true;
            m_result = result;
            m_exception = exception;
            waiting = new ArrayList<>(m_waiting);
            m_waiting.clear();
        }
        for (Runnable r : waiting) post(r);
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!m_complete) {
                m_waiting.add(r);
                return;
            }
        }
        post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
