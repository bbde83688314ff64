package cn.lanvotor.elcube.docengine.model;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A document type, read from a definition file: its cards in calculation order, its states (the
 * first is a new document's), and its interceptors with their params.
 */
@Data
public class DocDefHV implements Serializable {
    private String docType;
    private String docName;
    private List<DocDefIV> cards = new ArrayList<>();
    private List<DocState> states = new ArrayList<>();
    private List<Interceptor> interceptors = new ArrayList<>();

    @Data
    public static class Interceptor implements Serializable {
        private String beanName;
        private String params;
    }
}
