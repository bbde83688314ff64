/*
 * Task listener that copies the task's current assignee into a process variable. The name of that
 * variable comes from the configured assigneeKey field.
 */
package cn.lanvotor.elcube.task.delegate;

import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.camunda.bpm.engine.impl.el.FixedValue;
import org.springframework.stereotype.Component;

/**
 * 抽取执行人
 */
@Component("NkCompleteAssigneeExeListener")
public class NkCompleteAssigneeExeListener implements TaskListener {

	/**
	 * Must be injected through setAssigneeKey before notify runs.
	 */
	private FixedValue assigneeKey;

	@Override
	public void notify(DelegateTask delegateTask) {

		String assigneeValue = (String)this.assigneeKey.getValue(delegateTask);

		delegateTask.setVariable(assigneeValue, delegateTask.getAssignee());
	}

	public void setAssigneeKey(FixedValue assigneeKey) {
		this.assigneeKey = assigneeKey;
	}
}
