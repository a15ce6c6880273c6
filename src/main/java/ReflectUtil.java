/*
 * Reads a named field, searching the object's class then each superclass so the nearest
 * declaration wins; private fields are opened with setAccessible, and NoSuchFieldException means
 * none declared it.
 */
import java.lang.reflect.Field;

public class ReflectUtil {
    public static Object getMemberValue(Object object, String fieldName) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(fieldName)) {
                    field.setAccessible(true);
                    return field.get(object);
                }
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
