/*
 * Returns a new JobWorkItem wrapping the given Intent on every call.
 */
package flutter.firebase;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class JobWorkItemFactory {
    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }
}
