package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocRecordMapper; no job selects these rows by criteria.
 */
public class DocRecordExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
