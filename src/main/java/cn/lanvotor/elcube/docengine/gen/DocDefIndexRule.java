package cn.lanvotor.elcube.docengine.gen;

/**
 * Row of DocDefIndexRuleMapper; this program's jobs do not read this table.
 */
public class DocDefIndexRule extends DocDefIndexRuleKey {
    private static final long serialVersionUID = 1L;
}
