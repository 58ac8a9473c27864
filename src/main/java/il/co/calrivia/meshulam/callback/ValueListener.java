/*
 * Callback that reports either a chosen integer value or a cleared selection.
 */
package il.co.calrivia.meshulam.callback;

public interface ValueListener {

    void onSelect(int value);

    void onClear();
}
