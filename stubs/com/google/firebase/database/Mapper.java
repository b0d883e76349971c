/* Part of the stand-in for Firebase Realtime Database (not served here): turns values written by
   the app into the stored JSON tree and back, as Firebase does. The tree holds String, Boolean,
   Long (whole numbers, also those written as Double), Double, and maps ordered by key; lists and
   beans are stored as maps (list index or bean property as key). Reading gives plain values (a map
   whose keys are mostly 0..n is a List) or, for getValue(Class), a bean filled through its setters
   or public fields. Bean property names drop get/set/is and lower-case the leading capitals. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIndex(a), ib = asIndex(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    static Integer asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n < Integer.MIN_VALUE || n > Integer.MAX_VALUE ? null : (int) n;
    }

    /** Order of values for orderByChild: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    // ---- writing: app value -> tree ----

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                checkKey((String) e.getKey());
                put(out, (String) e.getKey(), e.getValue());
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) put(out, String.valueOf(i++), item);
        } else if (v.getClass().isArray() || v instanceof Character) {
            throw new DatabaseException("Serializing " + v.getClass().getSimpleName() + " is not supported, please use Lists or Strings instead");
        } else {
            try {
                // Every public non-static getter is written, even one Firebase would leave out
                // under @Exclude, and always under the name propertyName derives, never a
                // @PropertyName one.
                for (Method m : v.getClass().getMethods()) {
                    String name = m.getName();
                    boolean getter = name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
                            || name.startsWith("is") && name.length() > 2
                            && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                    if (getter && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                            && !Modifier.isStatic(m.getModifiers())) {
                        put(out, propertyName(name), m.invoke(v));
                    }
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) put(out, f.getName(), f.get(v));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize object of type " + v.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object node = toTree(value);
        if (node != null) out.put(key, node);
    }

    static String propertyName(String methodName) {
        char[] c = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    // ---- reading: tree -> plain values and beans ----

    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = asIndex((String) k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object o, Type type) {
        if (o == null) return null;
        Class<?> raw = raw(type);
        if (raw == Object.class) return o;
        if (raw == String.class || raw == boolean.class || raw == Boolean.class) {
            if (raw == String.class ? o instanceof String : o instanceof Boolean) return o;
            throw cannotConvert(o, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(o instanceof Number)) throw cannotConvert(o, raw);
            Number n = (Number) o;
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if ((raw == int.class || raw == Integer.class)
                    && n.doubleValue() >= Integer.MIN_VALUE && n.doubleValue() <= Integer.MAX_VALUE) return n.intValue();
            throw cannotConvert(o, raw);
        }
        // A name with no matching constant escapes as the IllegalArgumentException from
        // Enum.valueOf, whereas Firebase reports it as a DatabaseException.
        if (raw.isEnum() && o instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) o);
        if (raw.isArray()) throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(o instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            Collection out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList() : (Collection) newInstance(raw);
            for (Object item : (List<?>) o) out.add(convert(item, typeArgument(type, 0)));
            return out;
        }
        if (!(o instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + o.getClass().getName() + " to type " + raw.getName());
        }
        Map<String, Object> values = (Map<String, Object>) o;
        if (Map.class.isAssignableFrom(raw)) {
            Map out = raw.isAssignableFrom(HashMap.class) ? new HashMap() : (Map) newInstance(raw);
            for (Map.Entry<String, Object> e : values.entrySet()) out.put(e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            return out;
        }
        Object bean = newInstance(raw);
        // Keys without a matching setter or field are dropped quietly here, even on a class marked
        // @ThrowOnExtraProperties, where Firebase would throw, and without the warning Firebase
        // logs for them.
        for (Map.Entry<String, Object> e : values.entrySet()) setProperty(bean, e.getKey(), e.getValue());
        return bean;
    }

    /** Sets a bean property by setter, else public field; keys the class lacks are skipped, as Firebase does. */
    private static void setProperty(Object bean, String key, Object value) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().startsWith("set") && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && propertyName(m.getName()).equals(key)) {
                    Object v = convert(value, m.getGenericParameterTypes()[0]);
                    if (v != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, v);
                    return;
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    Object v = convert(value, f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
                    return;
                }
            }
            // As Firebase does, a public getter's property may also be filled through a non-public field of its name.
            for (Method m : bean.getClass().getMethods()) {
                if (m.getName().matches("(get|is).+") && m.getParameterTypes().length == 0 && propertyName(m.getName()).equals(key)) {
                    for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            if (f.getName().equals(key) && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                                f.setAccessible(true);
                                Object v = convert(value, f.getGenericType());
                                if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set property " + key + " on " + bean.getClass().getName(), e);
        }
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.", e);
        }
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int i) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (i < args.length) return args[i];
        }
        return Object.class;
    }

    private static DatabaseException cannotConvert(Object o, Class<?> target) {
        return new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + target.getSimpleName());
    }
}
