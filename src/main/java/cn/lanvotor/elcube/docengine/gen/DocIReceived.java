package cn.lanvotor.elcube.docengine.gen;

/**
 * Row of DocIReceivedMapper; this program's jobs do not read this table.
 */
public class DocIReceived extends DocIReceivedKey {
    private static final long serialVersionUID = 1L;
}
