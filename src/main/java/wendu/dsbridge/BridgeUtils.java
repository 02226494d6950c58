/*
 * Holds the JSON key names and integer status codes used in bridge call results, a prebuilt
 * generic error object, and a helper that renders a Throwable with its cause and stack trace as
 * one string.
 */
package wendu.dsbridge;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class BridgeUtils {
    public static final String STATUS_CODE = "code";
    public static final String STATUS_MSG = "msg";
    public static final String STATUS_DATA = "data";

    public static final int STATUS_CODE_SUCCESS = 0;//代表JS操作成功
    public static final int STATUS_CODE_FAIL = 1; // 1 JS操作失败
    public static final int STATUS_CODE_ERROR_COMMON = -1; //无约定错误
    public static final int STATUS_CODE_ERROR_FORMAT = -2; //格式错误
    public static final int STATUS_CODE_ERROR_HANDLER_NOT_FOUND = -3; //对应Handler未注册
    public static final int STATUS_CODE_ERROR_METHOD_NOT_FOUND = -4; //对应Handler中对应方法未找到
    public static final int STATUS_CODE_ERROR_INVOKE = -5; //调用异常

    /**
     * Formats to {"code": -1}, a generic error reply that has no msg or data field.
     */
    public static final String ERROR_COMMON = String.format("{\"%s\": %d}",STATUS_CODE,STATUS_CODE_ERROR_COMMON);

    /**
     * Returns null only for a null throwable; otherwise it always returns a string, and the trace
     * part reads "null" if printing the trace threw.
     */
    public static String parseThrowable(Throwable tr) {
        if (tr == null) {
            return null;
        }

        StringWriter stringWriter = null;
        PrintWriter printWriter = null;

        String stackTrace;

        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            tr.printStackTrace(printWriter);
            stackTrace = stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
            stackTrace = null;
        }finally {
            // The trace text is already copied out by toString, so closing here cannot lose it.
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A throwable without a cause prints "cause: null".
        return String.format("exception: %s, cause: %s, stacktrace: %s", tr, tr.getCause(), stackTrace);
    }
}
