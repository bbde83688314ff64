package cn.lanvotor.elcube.docengine.gen;

/**
 * Row of DocDefStateMapper; this program's jobs do not read this table.
 */
public class DocDefState extends DocDefStateKey {
    private static final long serialVersionUID = 1L;
}
