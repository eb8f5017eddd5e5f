package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

// Part of the settings database (a small replacement for the hosted one): the value of a node
// of the JSON tree at the time it was read.
public class DataSnapshot {

    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    // Makes a T with its no-arg constructor and sets each field whose name is a key of the node
    // to that key's value, converted to the field's type. Null when the node is absent.
    public <T> T getValue(Class<T> type) {
        if (node == null) {
            return null;
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T value = constructor.newInstance();
            if (node instanceof JSONObject) {
                JSONObject object = (JSONObject) node;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Field field = findField(type, key);
                    if (field != null) {
                        setField(value, field, object, key);
                    }
                }
            }
            return value;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("cannot read " + type.getName() + " from the settings database", e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    private static void setField(Object target, Field field, JSONObject object, String key)
            throws IllegalAccessException, JSONException {
        Class<?> t = field.getType();
        field.setAccessible(true);
        if (object.isNull(key)) {
            if (!t.isPrimitive()) {
                field.set(target, null);
            }
        } else if (t == String.class) {
            field.set(target, object.getString(key));
        } else if (t == int.class || t == Integer.class) {
            field.set(target, object.getInt(key));
        } else if (t == long.class || t == Long.class) {
            field.set(target, object.getLong(key));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(target, object.getBoolean(key));
        } else if (t == double.class || t == Double.class) {
            field.set(target, object.getDouble(key));
        }
    }
}
