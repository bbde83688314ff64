package cn.lanvotor.elcube.docengine.gen;

import java.io.Serializable;

/**
 * Row of DocRecordMapper; this program's jobs do not read this table.
 */
public class DocRecord implements Serializable {
    private static final long serialVersionUID = 1L;
}
