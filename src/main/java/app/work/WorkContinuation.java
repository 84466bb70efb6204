/*
 * Chains work items: then wraps one item in a singleton list and hands it to the subclass's
 * enqueueAll.
 */
package app.work;

import java.util.Collections;
import java.util.List;

public abstract class WorkContinuation {
    public abstract WorkContinuation enqueueAll(List<WorkItem> list);

    public abstract WorkerResults getOperation();

    public final WorkContinuation then(WorkItem workItem) {
        return enqueueAll(Collections.singletonList(workItem));
    }
}
