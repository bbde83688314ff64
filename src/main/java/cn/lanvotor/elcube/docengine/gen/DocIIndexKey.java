package cn.lanvotor.elcube.docengine.gen;

import java.io.Serializable;

/**
 * Key of DocIIndex; this program's jobs do not read this table.
 */
public class DocIIndexKey implements Serializable {
    private static final long serialVersionUID = 1L;
}
