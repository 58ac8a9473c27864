/*
 * Parses numeric strings without throwing. Any failure is reported to ErrorReporter with a caller
 * location, and a default value is returned.
 */
package il.co.calrivia.meshulam.util;

public class NumberParser {

    public static Integer parseInteger(String s){

        try {

            // Commas are stripped first, so "1,234" gives 1234. On any failure, including null
            // input, the result is -1.
            return Integer.parseInt(s.replace(",", ""));

        } catch (Exception e){
            ErrorReporter.report(e, Log.getCallerLocation(5));
            return -1;
        }

    }

    public static double parseDecimal(String s){

        try {

            return Double.parseDouble(s.replace(",", ""));

        } catch (Exception e){
            ErrorReporter.report(e, Log.getCallerLocation(5));
            return 0;
        }

    }

    public static long parseLong(String s) {
        try {

            // Commas are not stripped here, so "1,234" fails and gives 0.
            return Long.parseLong(s);

        } catch (Exception e){
            ErrorReporter.report(e, Log.getCallerLocation(5));
            return 0;
        }
    }

    public static boolean isNumeric(String str) {

        if (str == null) return false;

        try{

            // Any text Double.parseDouble accepts counts as numeric, for example "1e3" or "NaN".
            // Commas are not removed.
            Double.parseDouble(str);

        } catch(NumberFormatException e){

            ErrorReporter.report(e, Log.getCallerLocation(5));

            return false;
        }
        return true;
    }

}
