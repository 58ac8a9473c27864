/*
 * Copies the server's data file into a temporary file with the latest version raised to 9.0 and
 * starts the app on it; the first dialog shown must offer Update and Remind me later. The replace
 * matches the exact text of the latest entry, so if data.json spells it differently the copy is
 * unchanged and no newer version is announced.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.ApiServer;

public class OldVersionTest extends AppHost {

    @Test
    public void olderThanLatestVersionOffersUpdateOrRemindLater() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")
                .replace("\"latest\": \"1.3.2\"", "\"latest\": \"9.0\"").getBytes("UTF-8"));
        launch(ApiServer.start(0, data));
        waitFor(() -> shownDialog() != null);
        String text = texts(shownDialog());
        assertTrue(text, text.contains("Update") && text.contains("Remind me later"));
    }
}
