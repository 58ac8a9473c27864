/*
 * Holds the app's logging entry points, plus a helper that formats one stack frame as
 * Class.method(line).
 */
package il.co.calrivia.meshulam.util;

// The logging methods are no-ops; only getCallerLocation does work.
public class Log {

    public static void logInfo(String s){
    }

    public static void logDebug(String s){
    }

    public static void logWarning(String s){
    }
    


    public static void logSeparator(){
    }

    public static void logBlank(){
    }

    public static void logPair(String label, String value){
    }

    /**
     * stackIndex indexes Thread.getStackTrace, whose first entries are normally getStackTrace and
     * this method. Callers therefore pass a larger index to reach the frame they want.
     */
    public static String getCallerLocation(int stackIndex){
        try {

            StringBuilder sb = new StringBuilder();

            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            StackTraceElement element = stackTraceElements[stackIndex];
            String methodName = element.getMethodName();

            String[] classSegments = element.getClassName().split("\\.");

            int lineNumber = element.getLineNumber();

            // "<init>" is the JVM name for a constructor, so it is shown as "Constructor".
            if (methodName.trim().equals("<init>".trim())){
                methodName = "Constructor";
            }

            sb.append(classSegments[classSegments.length-1].replaceAll("\\$", "\\\\"));
            sb.append(".");
            sb.append(methodName);
            sb.append("(");
            sb.append(String.valueOf(lineNumber));
            sb.append(")");

            return sb.toString();

        } catch (Exception e){
            // An out-of-range stackIndex lands here. The failure is reported with the location at
            // index 5, and "error" is returned.
            ErrorReporter.report(e, getCallerLocation(5));
        }

        return "error";

    }

}
