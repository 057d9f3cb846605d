/*
 * Reflection mapper on org.json: toJson walks a value through toJsonValue, fromJson and
 * fromJsonArray build objects through fromJsonObject and fromJsonValue, and skip picks the fields
 * for both directions. getFields means only public fields count, inherited ones included. A class
 * that is read back needs an accessible no-argument constructor.
 */
package app.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps objects to JSON and back over their public instance fields. Lists take their element class
 * from the field's generic type; other object fields are nested objects. Null fields are left out.
 */
public class JsonUtils {

    // An object gives a JSON object text, a list a JSON array text.
    public static String toJson(Object obj) throws JSONException {
        return toJsonValue(obj).toString();
    }

    public static <T> T fromJson(String json, Class<T> cls) throws JSONException {
        return fromJsonObject(new JSONObject(json), cls);
    }

    public static <T> List<T> fromJsonArray(JSONArray array, Class<T> cls) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // Each item goes through fromJsonValue without a generic type; for [1, 2.7] and
            // Integer.class, intValue gives [1, 2].
            list.add(cls.cast(fromJsonValue(array.get(i), cls, null)));
        }
        return list;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            // A null top-level value gives JSONObject.NULL, printed as "null"; null list items
            // also become JSON null, while null fields never reach here.
            return JSONObject.NULL;
        }
        // Only these three pass through as they are; maps, arrays and other objects fall to the
        // field reflection below.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        for (Field field : value.getClass().getFields()) {
            if (skip(field)) {
                continue;
            }
            try {
                Object fieldValue = field.get(value);
                if (fieldValue != null) {
                    json.put(field.getName(), toJsonValue(fieldValue));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return json;
    }

    private static <T> T fromJsonObject(JSONObject json, Class<T> cls) throws JSONException {
        T obj;
        try {
            // Any construction failure becomes a JSONException naming the class.
            obj = cls.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + cls.getName() + ": " + e);
        }
        for (Field field : cls.getFields()) {
            // Absent keys and JSON nulls are skipped, so those fields keep what the constructor
            // set.
            if (skip(field) || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            Object value = fromJsonValue(json.get(field.getName()), field.getType(), field.getGenericType());
            try {
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return obj;
    }

    // Turns one JSON value into the given type.
    private static Object fromJsonValue(Object value, Class<?> type, Type genericType) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any JSON value fits a String field through toString, so 5 becomes "5".
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Fractions are cut, so 2.9 gives 2; a non-number such as the string "2" throws
            // ClassCastException, not JSONException.
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value;
        }
        if (List.class.isAssignableFrom(type)) {
            // A raw List or a non-class type argument leaves Object, and the items then stay raw
            // org.json values.
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(itemType == Object.class ? array.get(i) : fromJsonValue(array.get(i), itemType, null));
            }
            return list;
        }
        // Other declared types must arrive as JSON objects; a double field, for example, gets a
        // number and reaches the exception below.
        if (value instanceof JSONObject) {
            return fromJsonObject((JSONObject) value, type);
        }
        throw new JSONException("cannot map " + value + " to " + type.getName());
    }

    /**
     * Static and transient fields are never read or written, so transient keeps a public field out
     * of the JSON.
     */
    private static boolean skip(Field field) {
        int mod = field.getModifiers();
        return Modifier.isStatic(mod) || Modifier.isTransient(mod);
    }
}
