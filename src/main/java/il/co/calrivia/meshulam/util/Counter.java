/*
 * Counts down from a start value and runs the callback when a decrement makes the count exactly
 * zero.
 */
package il.co.calrivia.meshulam.util;

import il.co.calrivia.meshulam.localization.SimpleCallback;

public class Counter {

    private int count;
    private final SimpleCallback onZero;

    public Counter(int count, SimpleCallback onZero){
        this.count = count;
        this.onZero = onZero;
    }

    public void decrement(){
        // The callback fires only on the step that lands on zero. A counter started at zero or
        // below keeps falling and never fires it.
        count--;
        if (count == 0){
            onZero.execute();
        }
    }

    public int getCount(){
        return count;
    }

}
