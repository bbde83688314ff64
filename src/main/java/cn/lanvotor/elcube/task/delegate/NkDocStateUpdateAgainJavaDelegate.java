/*
 * Java delegate that changes a document's state through NkDocEngine.doUpdateAgain. It finds the
 * document by the execution's business key.
 */
package cn.lanvotor.elcube.task.delegate;

import cn.lanvotor.elcube.docengine.NkDocEngine;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.impl.el.FixedValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 修改单据状态
 */
@Component("NkDocStateUpdateAgainJavaDelegate")
public class NkDocStateUpdateAgainJavaDelegate implements JavaDelegate {

	@Autowired
	private NkDocEngine docEngine;

	private FixedValue state;

	@Override
	public void execute(DelegateExecution delegateExecution) {
		// The second argument tags the update with the event name after a 'BPM:' prefix. The
		// lambda sets the configured state value on the document passed in.
		docEngine.doUpdateAgain(delegateExecution.getBusinessKey(), "BPM:" + delegateExecution.getEventName(),
				doc -> doc.setDocState((String) this.state.getValue(delegateExecution)));
	}

	public void setState(FixedValue state) {
		this.state = state;
	}

}
