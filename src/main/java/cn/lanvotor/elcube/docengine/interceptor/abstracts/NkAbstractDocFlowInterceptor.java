package cn.lanvotor.elcube.docengine.interceptor.abstracts;

import cn.lanvotor.elcube.docengine.model.DocHV;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;

/**
 * Decides whether a document of a type may be created from a predecessor. By default the params
 * list the predecessor types allowed, comma separated; blank params allow any.
 */
public abstract class NkAbstractDocFlowInterceptor {

    public boolean apply(DocHV doc, DocHV preDoc, String params) {
        return StringUtils.isBlank(params) || (preDoc != null
                && Arrays.stream(params.split(",")).map(String::trim).anyMatch(t -> t.equals(preDoc.getDocType())));
    }
}
