/*
 * Builds and writes log lines under the EDM tag. buildStart and buildEnd produce text from the
 * caller's simple class name, a method name and the values. For example, a caller of class Task
 * with method run and values a and null gives "Task.run start. inParams:a | null". Object arrays
 * are rendered with Arrays.toString and maps through map2String.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.TAG;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class LogUtils {
    private LogUtils() {
    }

    public static void p(String message) {
        MLog.p(TAG, message);
    }

    public static void w(Throwable throwable) {
        MLog.w(TAG, "", throwable);
    }

    public static String buildStart(Object caller, String method,
        Object... params) {
        StringBuilder startMessage = new StringBuilder(
            generateMessage(caller, method, "start. inParams:"));
        // Values are joined with " | ", a null value prints as null, and with no params only the
        // prefix remains.
        if (params != null && params.length > 0) {
            for (int i = 0, length = params.length; i < length; i++) {
                if (i != 0) {
                    startMessage.append(" | ");
                }
                if (params[i] != null && params[i].getClass().isArray()) {
                    startMessage
                        .append(Arrays.toString((Object[]) params[i]));
                } else if (params[i] != null
                    && params[i] instanceof Map<?, ?>) {
                    startMessage.append(map2String((Map<?, ?>) params[i]));
                } else {
                    startMessage.append(params[i]);
                }
            }
        }

        return startMessage.toString();
    }

    /**
     * A null result leaves only the "end. outParams:" prefix.
     */
    public static String buildEnd(Object caller, String method,
        Object result) {
        StringBuilder endMessage = new StringBuilder(
            generateMessage(caller, method, "end. outParams:"));
        if (result != null) {
            endMessage.append(result.toString());
        }

        return endMessage.toString();
    }

    /**
     * Renders {k:v, k2:v2} and recurses into nested maps. The separator is added whenever the
     * builder holds more than the opening brace, which means before every entry except the first.
     * A null or empty map returns null, which the calling StringBuilder appends as null.
     */
    private static String map2String(Map<?, ?> map) {
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder("{");
            Set<?> set = map.keySet();
            for (Object key : set) {
                Object value = map.get(key);
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append(":");
                if (value != null && value.getClass().isArray()) {
                    sb.append(Arrays.toString((Object[]) value));
                } else if (value != null && value instanceof Map<?, ?>) {
                    sb.append(map2String((Map<?, ?>) value));
                } else {
                    sb.append(value);
                }
            }

            sb.append("}");
            return sb.toString();
        }
        return null;
    }

    /**
     * caller must be non-null, and only its simple class name is used.
     */
    private static String generateMessage(Object caller, String method,
        String prefix) {
        String className = caller.getClass().getSimpleName();
        return className + "." + method + " " + prefix;
    }

}
