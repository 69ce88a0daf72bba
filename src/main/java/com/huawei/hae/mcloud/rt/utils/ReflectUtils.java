/*
 * Reflective access by name. Each helper walks from the target's runtime class up through every
 * superclass, using declared members so private and inherited ones are reached, and reports
 * failure by logging and returning null or nothing. A null target throws NullPointerException at
 * getClass.
 */
package com.huawei.hae.mcloud.rt.utils;

import com.huawei.hae.mcloud.bundle.logbundle.utils.LogTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具：沿类层次向上查找方法与字段（含私有成员）
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    /**
     * 按方法名和参数个数调用，失败时记日志并返回null
     */
    public static Object invoke(Object target, String methodName, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Only the name and the parameter count are compared, not the types. If a class
                // declares foo(int) and foo(String), either may run, depending on the order
                // getDeclaredMethods gives.
                if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                    try {
                        method.setAccessible(true);
                        // A failure from the matched method or from a bad argument ends the search
                        // without trying other candidates. A null return also comes from void
                        // methods.
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        LogTools.getInstance().e(TAG, "invoke " + methodName + " failed", e);
                        return null;
                    }
                }
            }
        }
        LogTools.getInstance().e(TAG, "method not found: " + methodName);
        return null;
    }

    /**
     * 设置字段值，找不到字段时记日志
     */
    public static void setValue(Object target, String fieldName, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                // Only a missing field moves on to the superclass. Any other failure, such as a
                // value of the wrong type, stops the search and logs without the cause.
                break;
            }
        }
        LogTools.getInstance().e(TAG, "setValue " + fieldName + " failed");
    }

    /**
     * 读取字段值，找不到时返回null
     */
    public static Object getValue(Object target, String fieldName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                LogTools.getInstance().e(TAG, "getValue " + fieldName + " failed", e);
                return null;
            }
        }
        return null;
    }
}
