/*
 * A no-argument action with no result, run later.
 */
package il.co.calrivia.meshulam.localization;

public interface SimpleCallback {
    void execute();
}
