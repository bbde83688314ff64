package cn.lanvotor.elcube.task.from;

import org.camunda.bpm.engine.impl.form.validator.FormFieldValidator;
import org.camunda.bpm.engine.impl.form.validator.FormFieldValidatorContext;

/**
 * 自定义校验器
 */
public class NkFunctionValidator implements FormFieldValidator {


	/**
	 * 校验，始终通过
	 * @param submittedValue 提交的前端值
	 * @param validatorContext 上下文
	 */
	@Override
	public boolean validate(Object submittedValue, FormFieldValidatorContext validatorContext) {
		// Accepts every submitted value, including null, so this validator never blocks
		// submission.
		return true;    // 验证成功
	}

}
