/*
 * Works the text-template dialogs from the charge screen. TextPatternsDialog lists the templates,
 * AddTextPatternDialog adds one and returns to the list, and a row's buttons either fill
 * etDescription or start a delete that must be confirmed. The server's list holds two templates
 * before the add, so the new one sits at position 2 and the count falls back to 2 after the
 * delete.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import stubserver.ApiServer;

/**
 * Saved texts from the deal details: the list of the account's templates; a new one (an empty one
 * is refused) through addDescriptionTemplate; one chosen into the description; one deleted through
 * deleteDescriptionTemplate.
 */
public class TextTemplatesTest extends ChargeHost {

    @Test
    public void addsChoosesAndDeletesTemplates() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvChargeClient);
        waitFor(() -> current() instanceof ChargeDealDetailsFragment);
        click(R.id.llPlus);
        waitFor(() -> dialog("TextPatternsDialog") != null);
        // A template from the server's data must be listed before any change.
        assertTrue(texts(dialog("TextPatternsDialog").getDialog()).contains("עוגת יום הולדת"));
        dialog("TextPatternsDialog").getDialog().findViewById(R.id.flAddNewTextPattern).performClick();
        waitFor(() -> dialog("AddTextPatternDialog") != null);
        Dialog add = dialog("AddTextPatternDialog").getDialog();
        // Saving with the field empty must keep the add dialog open and show the error text.
        add.findViewById(R.id.flSave).performClick();
        assertTrue(texts(add).contains("Please fill in the marked fields"));
        ((TextView) add.findViewById(R.id.etTextPattern)).setText("Cookies box");
        add.findViewById(R.id.flSave).performClick();
        waitFor(() -> dialog("TextPatternsDialog") != null);
        Dialog list = dialog("TextPatternsDialog").getDialog();
        assertTrue(texts(list).contains("Cookies box"));
        ListView templates = list.findViewById(R.id.lvTextPatterns);
        // The row view is built straight from the adapter at position 2, the template just added
        // after the two existing ones, and its select button is pressed.
        templates.getAdapter().getView(2, null, templates).findViewById(R.id.flSelectPattern).performClick();
        waitFor(() -> dialog("TextPatternsDialog") == null);
        assertEquals("Cookies box", this.<TextView>view(R.id.etDescription).getText().toString());
        show(app().getCurrentActivity());

        click(R.id.llPlus);
        waitFor(() -> dialog("TextPatternsDialog") != null);
        Dialog again = dialog("TextPatternsDialog").getDialog();
        ListView rows = again.findViewById(R.id.lvTextPatterns);
        // Row 0 is the template the final check expects to be gone, and its delete asks for
        // confirmation first.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.flDeletePattern).performClick();
        waitFor(() -> shownDialog() != null);
        texts(shownDialog());
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // rows belongs to this open dialog, so its adapter count drops from 3 to 2 once the delete
        // is applied.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        String left = texts(again);
        assertTrue(left, !left.contains("עוגת יום הולדת") && left.contains("Cookies box"));
    }
}
