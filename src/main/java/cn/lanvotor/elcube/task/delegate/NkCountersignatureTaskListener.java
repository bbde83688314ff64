/*
 * Task listener that tallies approvals in a countersignature. Each notification evaluates the pass
 * expression and, when it is true, increments a task variable. NkCountersignatureCleanListener
 * resets that same variable to zero.
 */
package cn.lanvotor.elcube.task.delegate;

import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.camunda.bpm.engine.impl.el.JuelExpression;
import org.springframework.stereotype.Component;

@Component(value = "NkCountersignatureTaskListener")
public class NkCountersignatureTaskListener implements TaskListener {

	private JuelExpression pass;

	/**
	 * 如果会签的审批结论是否通过
	 * @param delegateTask
	 */
	@Override
	public void notify(DelegateTask delegateTask) {
		String passCountingKey = "NK$COUNTERSIGNATURE_PASS_COUNT";


		Integer counting = (Integer) delegateTask.getVariable(passCountingKey);

		// A missing variable means no approval has been counted yet, so counting starts at 0; a
		// first true vote then stores 1.
		if(counting == null) {
			counting = 0;
		}

		// 通过就+1
		if((Boolean)pass.getValue(delegateTask)) {
			counting++;
		}

		// Written back even when unchanged, so the variable exists after the first notification.
		delegateTask.setVariable(passCountingKey, counting);
	}

	public void setPass(JuelExpression pass) {
		this.pass = pass;
	}
}
