package cn.lanvotor.elcube.task.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.camunda.bpm.dmn.engine.DmnDecisionResult;

/**
 * A decision's result with the ids of the rules that matched (null for a literal expression).
 */
@Data
@AllArgsConstructor
public class DmnDebugResult {
    private DmnDecisionResult result;
    private java.util.List<String> matchedRules;
}
