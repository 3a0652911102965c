/*
 * Bridges a PendingResult's completion status to a Task. A successful status completes the
 * TaskCompletionSource with null, and a failed one fails it with an ApiException built from that
 * status.
 */
package client.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

public final class PendingResultListener implements PendingResult.StatusListener {

    public final PendingResult pendingResult;

    public final TaskCompletionSource taskCompletionSource;

    public PendingResultListener(PendingResult pendingResult, TaskCompletionSource taskCompletionSource, PendingResultUtil.ResultConverter resultConverter) {
        this.pendingResult = pendingResult;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override // com.google.android.gms.common.api.PendingResult.StatusListener
    public final void onComplete(Status status) {
        if (status.isSuccess()) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // The await with a zero timeout collects the result without waiting. Its value is
            // discarded, so a successful task always resolves to null.
            this.pendingResult.await(0L, timeUnit);
            this.taskCompletionSource.setResult(null);
            return;
        }
        this.taskCompletionSource.setException(ApiExceptionUtil.fromStatus(status));
    }
}
