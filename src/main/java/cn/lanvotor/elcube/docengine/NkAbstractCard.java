package cn.lanvotor.elcube.docengine;

import cn.lanvotor.elcube.co.spel.NkSpELManager;
import cn.lanvotor.elcube.docengine.model.DocDefIV;
import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException;
import com.alibaba.fastjson.JSON;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * A card: one part of a document, with data of type DT and a definition of type DDT given by the
 * document type. The engine calls its hooks in the order of the type's cards; each hook returns the
 * card's data.
 */
public abstract class NkAbstractCard<DT, DDT> {

    public static final String POSITION_HEADER = "header";
    public static final String POSITION_DEFAULT = "default";

    @Autowired
    protected NkSpELManager spELManager;

    /**
     * DT and DDT as this card's class binds them, resolved once.
     */
    private final ResolvableType[] generics = ResolvableType.forClass(getClass()).as(NkAbstractCard.class).getGenerics();

    /**
     * Whether the card keeps its data itself (beforeGetData reads it, beforeUpdate writes it)
     * instead of in the document's card rows.
     */
    public boolean independentStore() {
        return false;
    }

    public String getPosition() {
        return POSITION_DEFAULT;
    }

    public DT afterCreate(DocHV doc, DocHV preDoc, DT data, DocDefIV defIV, DDT d) {
        return data;
    }

    public DT calculate(DocHV doc, DT data, DocDefIV defIV, DDT d, boolean isTrigger, Object options) {
        return data;
    }

    /**
     * Data the card reads itself; null lets the engine read the stored card row.
     */
    public DT beforeGetData(DocHV doc, DocDefIV defIV, DDT d) {
        return null;
    }

    public DT afterGetData(DocHV doc, DT data, DocDefIV defIV, DDT d) {
        return data;
    }

    public DT beforeUpdate(DocHV doc, DT data, DT original, DocDefIV defIV, DDT d) {
        return data;
    }

    public Object call(DocHV doc, DT data, DocDefIV defIV, DDT d, String method, Object options) {
        throw new NkOperateNotAllowedException("卡片[" + defIV.getCardKey() + "]不支持方法:" + method);
    }

    @SuppressWarnings("unchecked")
    public DT toData(Object value) {
        return (DT) convert(value, 0, true);
    }

    @SuppressWarnings("unchecked")
    public DDT toDef(Object value) {
        return (DDT) convert(value, 1, false);
    }

    /**
     * The value as the card's type; a JSON map or list is read into it, and null gives an empty
     * value when asked.
     */
    private Object convert(Object value, int index, boolean emptyForNull) {
        ResolvableType generic = generics[index];
        Class<?> raw = generic.resolve(Object.class);
        Type type = generic.getType() instanceof Class || generic.hasUnresolvableGenerics() ? raw : generic.getType();
        if (value == null && !emptyForNull) {
            return null;
        }
        if (value != null && raw.isInstance(value) && !(value instanceof Map) && !(value instanceof Collection)) {
            return value;
        }
        String json = value != null ? JSON.toJSONString(value) : Collection.class.isAssignableFrom(raw) ? "[]" : "{}";
        return JSON.parseObject(json, type);
    }
}
