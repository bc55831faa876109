/*
 * Builds "javascript:" URL strings that call a named script function with no arguments, with a
 * list of values, or with one JSON object. Non-numeric values go through quote so they reach the
 * script as string literals.
 */
package net.ixvino.artisdk.impl.util;

import java.util.ArrayList;

import org.json.JSONObject;

public class JavascriptCalls {
    public static String buildCall(String functionName) {
        return "javascript:" + functionName + "()";
    }

    /**
     * A null argument falls back to an empty call, as in "javascript:f()".
     */
    private static String buildCallWithArg(String functionName, String JSArg) {
        String callText = null;
        if (JSArg != null) {
            callText = "javascript:" + functionName + "(" + JSArg + ")";
        } else {
            callText = buildCall(functionName);
        }
        return callText;
    }

    /**
     * A single-quoted script string with its backslashes and apostrophes escaped, so the script
     * reads the text as given.
     */
    private static String quote(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /**
     * Example: ["a", 3, 1.5] gives "javascript:f('a',3,1.5)". Only Float, Integer, Double and Long
     * count as numbers; Boolean, null and other types are quoted, so null becomes 'null'. An empty
     * or null list gives "javascript:f()".
     */
    public static String buildCallWithList(String functionName, ArrayList list) {
        String callText = null;
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                boolean isNumber = o instanceof Float || o instanceof Integer
                        || o instanceof Double || o instanceof Long;
                if (!isNumber) {
                    o = quote(String.valueOf(o));
                }
                sb.append(o);
                if (i < list.size() - 1) {
                    sb.append(",");
                }
            }

            callText = buildCallWithArg(functionName, sb.toString());
        } else {
            callText = buildCall(functionName);
        }

        return callText;
    }

    /**
     * The JSON text is passed as a quoted string, so the script receives a string to parse, not an
     * object: {"k":1} becomes f('{"k":1}').
     */
    public static String buildCallWithJson(String functionName, JSONObject jsonObject) {
        if (jsonObject != null) {
            String JSArg = jsonObject.toString();
            JSArg = quote(JSArg);
            return buildCallWithArg(functionName, JSArg);
        } else {
            return buildCall(functionName);
        }
    }

}
