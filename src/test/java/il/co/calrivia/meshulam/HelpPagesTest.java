/*
 * Walks the help pages from the side menu, reaching each by its Hebrew label. A FAQ topic opens
 * its questions, and the expandable list is driven to show that opening one group closes the group
 * open before it. The terms and privacy pages are checked through the WebView shadow, which keeps
 * the last data handed to loadDataWithBaseURL.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.ContentPageFragment;
import il.co.calrivia.meshulam.fragments.FaqFragment;
import il.co.calrivia.meshulam.fragments.QuestionsAndAnswersFragment;
import stubserver.ApiServer;

/** Help from the side menu: a FAQ section, its questions and an answer; the terms and privacy pages with the server's content. */
public class HelpPagesTest extends AppHost {

    @Test
    public void showsFaqAnswersAndContentPages() throws Exception {
        logIn(ApiServer.start(0));
        menu("שאלות נפוצות");
        waitFor(() -> current() instanceof FaqFragment);
        show(app().getCurrentActivity());
        ListView sections = view(R.id.lvTopicOfQuestions);
        // The item click passes the first row's view, position 0 and id 0. The opened topic's
        // title must then be that first topic's name.
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        waitFor(() -> current() instanceof QuestionsAndAnswersFragment);
        show(app().getCurrentActivity());
        assertEquals("סליקה", text(R.id.tvTopic));
        ExpandableListView questions = view(R.id.expandableListView);
        questions.performItemClick(questions.getChildAt(1), 1, 0);
        waitFor(() -> questions.isGroupExpanded(1));
        show(app().getCurrentActivity());
        // Expanding group 0 while group 1 is open must collapse group 1, so only one answer is
        // open at a time.
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        waitFor(() -> questions.isGroupExpanded(0));
        assertFalse(questions.isGroupExpanded(1));
        show(app().getCurrentActivity());

        menu("תנאי שימוש");
        waitFor(() -> current() instanceof ContentPageFragment);
        show(app().getCurrentActivity());
        assertTrue(shadowOf((WebView) view(R.id.wvContent)).getLastLoadDataWithBaseURL().data.contains("השימוש באפליקציה כפוף"));
        menu("מדיניות פרטיות");
        // No wait after this menu tap. The privacy text is expected as the web view's last loaded
        // data once the screen is rendered.
        show(app().getCurrentActivity());
        assertTrue(shadowOf((WebView) view(R.id.wvContent)).getLastLoadDataWithBaseURL().data.contains("פרטי הלקוחות נשמרים"));
    }
}
