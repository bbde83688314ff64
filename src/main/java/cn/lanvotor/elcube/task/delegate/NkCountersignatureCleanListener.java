/*
 * Task listener that resets the countersignature pass counter to zero, so
 * NkCountersignatureTaskListener's next tally starts from nothing.
 */
package cn.lanvotor.elcube.task.delegate;

import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.springframework.stereotype.Component;

@Component(value = "NkCountersignatureCleanListener")
public class NkCountersignatureCleanListener implements TaskListener {

    @Override
    public void notify(DelegateTask delegateTask) {
        String passCountingKey = "NK$COUNTERSIGNATURE_PASS_COUNT";

        // Same variable name that the counting listener increments.
        delegateTask.setVariable(passCountingKey, 0);
    }
}
