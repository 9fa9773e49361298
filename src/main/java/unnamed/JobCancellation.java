/*
 * Cancels a JobHandle by transforming it with the default cancel reason.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class JobCancellation {
    public static void cancelJob$default(JobHandle job, CancellationException cancellationException, int i, Object obj) {
        // Bit 1 of the mask means the exception argument was omitted, so it defaults to null.
        if ((i & 1) != 0) {
            cancellationException = null;
        }
        JobCancellation.cancelJob(job, cancellationException);
    }

    public static final void cancelJob(JobHandle cancelJob, CancellationException cancellationException) {
        cancelJob.transform(CancelReasons.DEFAULT);
    }
}
