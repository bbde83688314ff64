package cn.lanvotor.elcube.docengine.gen;

/**
 * Row of DocIIndexMapper; this program's jobs do not read this table.
 */
public class DocIIndex extends DocIIndexKey {
    private static final long serialVersionUID = 1L;
}
