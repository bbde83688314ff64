package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocIIndexMapper; no job selects these rows by criteria.
 */
public class DocIIndexExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
