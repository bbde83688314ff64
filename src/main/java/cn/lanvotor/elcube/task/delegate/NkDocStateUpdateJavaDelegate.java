/*
 * Java delegate that changes a document's state through NkDocEngine.doUpdate. It uses the
 * execution's business key as the document id and a 'BPM:' tag that names the trigger.
 */
package cn.lanvotor.elcube.task.delegate;

import cn.lanvotor.elcube.docengine.NkDocEngine;

import org.apache.commons.lang3.StringUtils;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;
import org.camunda.bpm.engine.impl.el.FixedValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 修改单据状态
 */
@Component("NkDocStateUpdateJavaDelegate")
public class NkDocStateUpdateJavaDelegate implements JavaDelegate {

	@Autowired
	private NkDocEngine docEngine;

	private FixedValue state;

	@Override
	public void execute(DelegateExecution delegateExecution) {
		// A blank event name falls back to the current activity name, so an activity named Approve
		// gives the tag 'BPM:Approve'.
		docEngine.doUpdate(delegateExecution.getBusinessKey(),
				"BPM:" + (StringUtils.isBlank(delegateExecution.getEventName()) ?
				delegateExecution.getCurrentActivityName() : delegateExecution.getEventName()),
				doc -> doc.setDocState((String) this.state.getValue(delegateExecution)));
	}

	public void setState(FixedValue state) {
		this.state = state;
	}

}
