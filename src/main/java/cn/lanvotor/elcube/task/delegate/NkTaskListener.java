/*
 * Task listener with an empty notify, so attaching it to a task has no effect.
 */
package cn.lanvotor.elcube.task.delegate;

import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;

public class NkTaskListener implements TaskListener {

	/**
	 * 实现 TaskListener 接口，空实现
	 */
	@Override
	public void notify(DelegateTask delegateTask) {

	}
}
