/*
 * Java delegate that sets the state of the document bound to the current thread by
 * NkDocEngineThreadLocal. The new state is the fixed value configured on the task.
 */
package cn.lanvotor.elcube.task.delegate;

import cn.lanvotor.elcube.docengine.NkDocEngineThreadLocal;
import cn.lanvotor.elcube.exception.NkDefineException;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.impl.el.FixedValue;
import org.springframework.stereotype.Component;

@Component(value = "NkDocStateChangeJavaDelegate")
public class NkDocStateChangeJavaDelegate implements JavaDelegate {

	private FixedValue state;

	@Override
	public void execute(DelegateExecution delegateExecution) {
		// With no current document in the thread-local there is nothing to change, so it throws
		// NkDefineException.
		if (NkDocEngineThreadLocal.getCurr() == null)
			throw new NkDefineException("NkDocStateChangeJavaDelegate 仅支持工作流启动时配置");

		NkDocEngineThreadLocal.getCurr().setDocState((String)state.getValue(delegateExecution));
	}

	public void setState(FixedValue state) {
		this.state = state;
	}

}
