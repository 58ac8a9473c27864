/*
 * Pairs a dialog button's label with its click listener. The label can be replaced later; the
 * listener is set only through the constructor.
 */
package il.co.calrivia.meshulam.util;

import android.content.DialogInterface;

public class DialogButton {
    private DialogInterface.OnClickListener listener;
    private String label;

    public DialogButton(String label, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        this.label = label;

    }

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public DialogInterface.OnClickListener getListener(){
        return listener;
    }


}
