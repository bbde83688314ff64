/*
 * Evaluates Spring expressions for definitions: invoke runs a plain expression, convert fills
 * #{...} templates in text, and both take either a ready EvaluationContext or a root object that
 * gets a new context. Each new context reads map keys as properties and resolves @name to the bean
 * "SpEL" + name, but only when that bean implements NkSpELInjection. Parse and evaluation errors
 * come back as NkDefineException carrying the expression text.
 */
package cn.lanvotor.elcube.co.spel;

import cn.lanvotor.elcube.exception.NkDefineException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.ExpressionException;
import org.springframework.expression.ParserContext;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

/**
 * Evaluates the expressions of definitions against a document or a map. Beans implementing
 * NkSpELInjection are reachable as @name for the bean "SpEL" + name.
 */
@Component
public class NkSpELManager {

    /**
     * TemplateParserContext uses #{ and } as the delimiters that hasTemplate and convert look for.
     */
    private static final ParserContext TEMPLATE = new TemplateParserContext();

    /**
     * One parser is shared by all calls; each call parses its expression again.
     */
    private final SpelExpressionParser parser = new SpelExpressionParser();

    @Autowired
    private ApplicationContext applicationContext;

    public EvaluationContext createContext(Object root) {
        StandardEvaluationContext context = new StandardEvaluationContext(root);
        // MapAccessor lets a root map's keys be read as properties, e.g. amount reads
        // map.get("amount").
        context.addPropertyAccessor(new MapAccessor());
        // A bean that exists but does not implement NkSpELInjection is refused like a missing one,
        // so expressions reach only beans marked by that interface.
        context.setBeanResolver((ctx, beanName) -> {
            try {
                Object bean = applicationContext.getBean("SpEL" + beanName);
                if (bean instanceof NkSpELInjection) {
                    return bean;
                }
            } catch (NoSuchBeanDefinitionException ignored) {
                // reported below
            }
            throw new AccessException("SpEL对象[@" + beanName + "]没有找到");
        });
        return context;
    }

    /**
     * Evaluates an expression against a context, or against a new context over any other object.
     */
    public Object invoke(String spel, Object contextOrRoot) {
        try {
            return parser.parseExpression(spel).getValue(context(contextOrRoot));
        } catch (ExpressionException e) {
            throw new NkDefineException("SpEL表达式[" + spel + "]错误:" + e.getMessage(), e);
        }
    }

    /**
     * Replaces each #{expression} in the text with its value.
     */
    public String convert(String text, Object contextOrRoot) {
        // Text with no #{ followed later by } is returned as is without parsing; null text returns
        // null.
        if (!hasTemplate(text)) {
            return text;
        }
        try {
            // Parsed as a template: the literal parts stay, and each #{...} is replaced by its
            // value converted to String.
            return parser.parseExpression(text, TEMPLATE).getValue(context(contextOrRoot), String.class);
        } catch (ExpressionException e) {
            throw new NkDefineException("SpEL模板[" + text + "]错误:" + e.getMessage(), e);
        }
    }

    public boolean hasTemplate(String text) {
        int start = text == null ? -1 : text.indexOf(TEMPLATE.getExpressionPrefix());
        // E.g. "a #{x} b": the prefix is at 2 and the suffix at 5, so true; in "} #{" no suffix
        // follows the prefix, so false.
        return start >= 0 && text.indexOf(TEMPLATE.getExpressionSuffix(), start) > 0;
    }

    private EvaluationContext context(Object contextOrRoot) {
        // A context passed in is used as is, so a caller can reuse one context across several
        // evaluations.
        return contextOrRoot instanceof EvaluationContext ? (EvaluationContext) contextOrRoot : createContext(contextOrRoot);
    }
}
