/*
 * Fails a pending update request whose scope ended: its completion gets a FailedCompletion
 * carrying the given cause, or a new CancellationException when the cause is null.
 */
package app.datastore

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import tasks.FailedCompletion

class ScopeCancelHandler(arity: Int) : Lambda<Unit>(arity), Function2<UpdateRequest, Throwable?, Unit> {

    override fun invoke(request: UpdateRequest, cause: Throwable?) {
        val completion = request.completion
        val cancellationException = cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")
        completion.completeWith(FailedCompletion(cancellationException, false))
    }

    companion object {
        @JvmField
        val INSTANCE = ScopeCancelHandler(2)
    }
}
