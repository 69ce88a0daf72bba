package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.TAG;

import com.huawei.hae.mcloud.bundle.log.MLog;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Builds start and end log lines of the form "ClassName.method start. inParams:..." under the EDM
 * tag.
 */
public class LogUtils {
    private LogUtils() {
    }

    public static void p(String message) {
        MLog.p(TAG, message);
    }

    public static void w(Throwable throwable) {
        MLog.w(TAG, "", throwable);
    }

    /**
     * Arguments are joined with " | ". Example: buildStart(this, "upload", "a", a map with k=v) on
     * class Foo gives "Foo.upload start. inParams:a | {k:v}". Array arguments are cast to
     * Object[], so they must be object arrays.
     */
    public static String buildStart(Object objCaller, String method,
        Object... objParames) {
        StringBuilder startMessage = new StringBuilder(
            generateMessage(objCaller, method, "start. inParams:"));
        if (objParames != null && objParames.length > 0) {
            for (int i = 0, length = objParames.length; i < length; i++) {
                if (i != 0) {
                    startMessage.append(" | ");
                }
                if (objParames[i] != null && objParames[i].getClass().isArray()) {
                    startMessage
                        .append(Arrays.toString((Object[]) objParames[i]));
                } else if (objParames[i] != null
                    && objParames[i] instanceof Map<?, ?>) {
                    startMessage.append(map2String((Map<?, ?>) objParames[i]));
                } else {
                    startMessage.append(objParames[i]);
                }
            }
        }

        return startMessage.toString();
    }

    /**
     * A null result leaves the message ending at "outParams:".
     */
    public static String buildEnd(Object objCaller, String method,
        Object objResult) {
        StringBuilder endMessage = new StringBuilder(
            generateMessage(objCaller, method, "end. outParams:"));
        if (objResult != null) {
            endMessage.append(objResult.toString());
        }

        return endMessage.toString();
    }

    /**
     * Nested maps are printed recursively. A null or empty map yields null, which the caller
     * appends as "null".
     */
    private static String map2String(Map<?, ?> map) {
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder("{");
            Set<?> set = map.keySet();
            for (Object o : set) {
                Object value = map.get(o);
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(o).append(":");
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
     * objCaller must be non-null, and only its simple class name is used.
     */
    private static String generateMessage(Object objCaller, String method,
        String prefix) {
        String className = objCaller.getClass().getSimpleName();
        return className + "." + method + " " + prefix;
    }

}
