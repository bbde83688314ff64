package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocDefIndexRuleMapper; no job selects these rows by criteria.
 */
public class DocDefIndexRuleExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
