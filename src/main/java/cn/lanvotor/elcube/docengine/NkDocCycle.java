package cn.lanvotor.elcube.docengine;

/**
 * Points in a document's life at which its type's cycle interceptors run.
 */
public enum NkDocCycle {
    created,
    calculated,
    updated,
    stateChanged,
    bpmKilled
}
