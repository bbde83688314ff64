package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocDefStateMapper; no job selects these rows by criteria.
 */
public class DocDefStateExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
