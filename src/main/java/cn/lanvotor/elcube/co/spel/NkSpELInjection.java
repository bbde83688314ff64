package cn.lanvotor.elcube.co.spel;

/**
 * A bean named "SpEL" + name is reachable in expressions as @name.
 */
public interface NkSpELInjection {
}
