/*
 * Reads a public static String field by class and field names through reflection, returning null
 * when lookup, access or cast fails.
 */
package app.ads;

import java.lang.reflect.Field;

public final class ReflectUtils {

    public static String getStaticFieldValue(String clsName, String fieldName) {
        try {
            Class<?> cls = Class.forName(clsName);
            Field field = cls.getField(fieldName);
            return (String) field.get(cls);
        } catch (Exception e) {
        }
        return null;
    }

}
