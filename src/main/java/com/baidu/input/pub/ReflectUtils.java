/*
 * Wraps Java reflection so callers can invoke a method or read a field by name and get null
 * instead of an exception when anything fails. Each lookup first tries the public member, which
 * can be inherited, then falls back to a member of any visibility declared on the class itself,
 * made accessible. A null result can also mean a void method or a genuine null value.
 */
package com.baidu.input.pub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具
 */

public class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * @param receiver       要调用的类
     * @param object         类的实例(静态方法为null)
     * @param name           调用的方法
     * @param parameterTypes 形参表(没有参数为null或者空数组)
     * @param args           实参(不为null)
     * @return 具体调用的Method返回类型，出错为null
     */
    public static Object invokeMethod(Class<?> receiver, Object object, String name,
            Class<?>[] parameterTypes, Object... args) {
        if (receiver == null || name == null) {
            return null;
        }

        Object result;
        try {
            // If the method is found but throws, the result is null with no retry. Any other
            // failure, such as a missing method or an access or argument error, retries with
            // getDeclaredMethod, which sees private members of receiver but not inherited ones.
            Method method = receiver.getMethod(name, parameterTypes);
            result = method.invoke(object, args);
        } catch (InvocationTargetException e) {
            result = null;
        } catch (Exception e) {
            try {
                Method method = receiver.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                result = method.invoke(object, args);
            } catch (Exception ignored) {
                result = null;
            }
        }

        return result;
    }

    /**
     * @param receiver 要调用的类
     * @param name     属性名
     * @param object   类的实例(静态属性为null)
     * @return 对应属性值, 出错为null
     */
    public static Object getFieldValue(Class<?> receiver, String name, Object object) {
        if (receiver == null || name == null) {
            return null;
        }

        Object result;
        try {
            // Any failure here, including a non-public field, retries with the field declared on
            // receiver itself.
            Field field = receiver.getField(name);
            result = field.get(object);
        } catch (Exception e) {
            try {
                Field field = receiver.getDeclaredField(name);
                field.setAccessible(true);
                result = field.get(object);
            } catch (Exception ignored) {
                result = null;
            }
        }

        return result;
    }
}
