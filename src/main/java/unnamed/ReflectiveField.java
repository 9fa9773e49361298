package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads one value from framework objects whose members differ between builds: the candidate fields are tried first,
 * then the candidate no-argument getters, each searched from the runtime class up through its superclasses. The
 * member found is cached per class, and so is a miss. Anything not found, or a read that fails, gives the default
 * value (null unless one is given), so a hook reading through it fails open.
 */
public final class ReflectiveField {
    public final List<String> fieldNames;
    public final List<String> getterNames;
    public final Object defaultValue;
    public final ConcurrentHashMap<Class<?>, Optional<Member>> members = new ConcurrentHashMap<>();

    public ReflectiveField(List<String> fieldNames, List<String> getterNames, Object defaultValue) {
        this.fieldNames = fieldNames;
        this.getterNames = getterNames;
        this.defaultValue = defaultValue;
    }

    // Parameters whose bit is set in mask fall back to their defaults: bit 2 no getters, bit 4 a null default value.
    public ReflectiveField(List<String> fieldNames, List<String> getterNames, Object defaultValue, int mask, Token marker) {
        this(fieldNames, (mask & 2) != 0 ? CollectionUtils2.emptyList() : getterNames, (mask & 4) != 0 ? null : defaultValue);
    }

    public final Object get(Object target) {
        if (target == null) {
            return defaultValue;
        }
        Member member = members.computeIfAbsent(target.getClass(), type -> Optional.ofNullable(resolve(type))).orElse(null);
        if (member == null) {
            return defaultValue;
        }
        try {
            Object value = member instanceof Field ? ((Field) member).get(target) : ((Method) member).invoke(target);
            return value != null ? value : defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public final Object read(Object target) {
        return get(target);
    }

    /**
     * A field anywhere in the hierarchy wins over a getter, so a field of the superclass is taken before a getter of
     * the class itself.
     */
    public final Member resolve(Class<?> type) {
        if (fieldNames != null) {
            for (String name : fieldNames) {
                for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                    try {
                        Field field = current.getDeclaredField(name);
                        field.setAccessible(true);
                        return field;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        if (getterNames != null) {
            for (String name : getterNames) {
                for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                    try {
                        Method method = current.getDeclaredMethod(name);
                        method.setAccessible(true);
                        return method;
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }
}
