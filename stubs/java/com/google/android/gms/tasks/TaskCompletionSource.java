// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.TaskCompletionSource): not the real SDK.
package com.google.android.gms.tasks;

/**
 * Completes the task it owns once, with a result or an exception.
 */
public class TaskCompletionSource<T> {
    private final Task<T> m_task = new Task<>();

    public Task<T> getTask() {
        return m_task;
    }

    public void setResult(T result) {
        m_task.complete(result, null);
    }

    public void setException(Exception e) {
        m_task.complete(null, e);
    }
}
