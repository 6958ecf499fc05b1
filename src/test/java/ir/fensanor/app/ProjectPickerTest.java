/*
 * Exercises the project picker channel's export and import, which only answer after a document
 * picker returns. Each test sends the method without waiting, checks the picker intent and request
 * code the activity started, feeds a result back through onActivityResult, and then waits for the
 * answer. Export is expected with ACTION_CREATE_DOCUMENT and request code 7411, import with
 * ACTION_OPEN_DOCUMENT and 7412.
 */
package ir.fensanor.app;

import static ir.fensanor.app.FrontEnd.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ProjectPickerTest {
    private static final String PICKER = "ir.fensanor.app/project_picker";
    /**
     * Fixed content written to source files so that copies can be compared byte for byte.
     */
    private static final byte[] PROJECT = "project bytes".getBytes();

    private final FrontEnd fe = new FrontEnd();

    /** Starts a pick as the front end does and checks the picker the app opens. */
    private R4.j pick(String method, Object args, String action, int requestCode) {
        // Not awaited here: the call stays open until a result is delivered, so waiting first
        // would only time out.
        R4.j reply = fe.messenger.invokeMethod(PICKER, method, args);
        IntentForResult started = shadowOf(fe.activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return reply;
    }

    private R4.j answer(R4.j reply, int requestCode, int resultCode, Uri picked) {
        // A cancelled pick passes null data; a picked document arrives as the intent's data uri.
        fe.activity.onActivityResult(requestCode, resultCode, picked == null ? null : new Intent().setData(picked));
        return FrontEnd.await(reply);
    }

    private File file(File dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void exportWritesTheProjectToThePickedDocument() throws Exception {
        File project = file(fe.activity.getFilesDir(), "song.avakoproject", PROJECT);
        File picked = new File(fe.activity.getCacheDir(), "picked");
        Uri document = Uri.fromFile(picked);
        R4.j reply = pick("exportProject", args("path", project.getPath()), Intent.ACTION_CREATE_DOCUMENT, 7411);
        // Success answers with the picked document's uri as a string, and the project's bytes end
        // up in that file.
        assertEquals(document.toString(), answer(reply, 7411, Activity.RESULT_OK, document).value);
        assertArrayEquals(PROJECT, Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void exportAnswersNullWhenCancelledAndAnErrorWhenTheProjectIsUnreadable() throws Exception {
        String path = new File(fe.activity.getFilesDir(), "gone.avakoproject").getPath();
        // Cancelling gives a null value with no error, even though the project path does not
        // exist.
        R4.j cancelled = answer(pick("exportProject", args("path", path), Intent.ACTION_CREATE_DOCUMENT, 7411),
                7411, Activity.RESULT_CANCELED, null);
        assertNull(cancelled.errorCode);
        assertNull(cancelled.value);

        Uri picked = Uri.fromFile(new File(fe.activity.getCacheDir(), "picked"));
        // The same missing project with a real pick fails as export_failed, and the message names
        // the file.
        R4.j failed = answer(pick("exportProject", args("path", path), Intent.ACTION_CREATE_DOCUMENT, 7411),
                7411, Activity.RESULT_OK, picked);
        assertEquals("export_failed", failed.errorCode);
        assertTrue(failed.errorMessage, failed.errorMessage.contains("gone.avakoproject"));
    }

    @Test
    public void importCopiesThePickedDocumentIntoTheCache() throws Exception {
        Uri picked = Uri.fromFile(file(fe.activity.getFilesDir(), "picked", PROJECT));
        R4.j reply = pick("importProject", null, Intent.ACTION_OPEN_DOCUMENT, 7412);
        // Without a display name, the copy gets a .bin name inside offline_project_imports under
        // the cache directory.
        File copy = new File((String) answer(reply, 7412, Activity.RESULT_OK, picked).value);
        assertEquals(new File(fe.activity.getCacheDir(), "offline_project_imports"), copy.getParentFile());
        assertTrue(copy.getName().endsWith(".bin"));
        assertArrayEquals(PROJECT, Files.readAllBytes(copy.toPath()));

        // A document named as a project keeps its extension.
        RoboCursor named = new RoboCursor();
        named.setColumnNames(Arrays.asList("_display_name"));
        named.setResults(new Object[][] {{"Song.AVAKOPROJECT"}});
        shadowOf(fe.activity.getContentResolver()).setCursor(picked, named);
        reply = pick("importProject", null, Intent.ACTION_OPEN_DOCUMENT, 7412);
        // The display name "Song.AVAKOPROJECT" matches regardless of case, and the copy ends in
        // lower-case .avakoproject.
        assertTrue(((String) answer(reply, 7412, Activity.RESULT_OK, picked).value).endsWith(".avakoproject"));

        Uri missing = Uri.fromFile(new File(fe.activity.getFilesDir(), "missing"));
        reply = pick("importProject", null, Intent.ACTION_OPEN_DOCUMENT, 7412);
        // A uri to a file that does not exist answers import_failed.
        assertEquals("import_failed", answer(reply, 7412, Activity.RESULT_OK, missing).errorCode);
        // The two successful imports made two files; the failed one left nothing behind in the
        // directory.
        assertEquals(2, copy.getParentFile().list().length);
    }
}
