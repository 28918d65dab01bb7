/*
 * Checks the Repcoder report calls against the sample .sfm files under Samples, relative to the
 * test working directory. One test runs the Test program in a child JVM from the target folder and
 * compares its console output line by line. The others call Repcoder directly and read failures
 * through the static RCALC.LastError and RCALC.ErrorString. The open-report count is shared
 * library state, which is why that test calls Repcoder.exit first and last.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The report calls of Repcoder as Test makes them, against the REPCoder stand-in (stubs/repcoder.c)
class RepcoderTest
{
    static final String MEMO = "Samples/Report_24 - long memo.sfm";
    static final String PARAMETERS = "Samples/Report_14 - parameters.sfm";
    static final String STATISTICS = "Samples/Report_25 - statistics.sfm";
    static final String BLOBS = "Samples/Report_17 - blobs.sfm";
    /**
     * This file is not in Samples, so every call naming it takes the error path.
     */
    static final String MISSING = "Samples/Report_99 - missing.sfm";

    @Test
    void theStartShowsDescribesCreatesAndExplores() throws Exception
    {
        // The child JVM gets the same Java, JNA library path and class path, and runs with target
        // as its folder. Its printed paths therefore begin with ../Samples, and its result file
        // lands in target.
        Process test = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djna.library.path=" + System.getProperty("jna.library.path"),
                "-cp", System.getProperty("java.class.path"), "Test")
                .directory(new File("target")).redirectErrorStream(true).start();
        // stderr is merged into stdout, so all messages are in out, which also serves as the
        // failure text.
        String out = new String(test.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, test.waitFor(), out);
        List<String> lines = out.lines().collect(Collectors.toList());

        assertEquals("Repcoder.init() OK ...", lines.get(0));
        assertEquals("repc_call_report: ../Samples/Report_24 - long memo.sfm", lines.get(1));
        assertEquals("repc_call_report_param: ../Samples/Report_14 - parameters.sfm 1=4 3=Norman", lines.get(2));
        assertTrue(out.contains("Report description:\n" + Files.readString(Path.of(STATISTICS)).trim() + "\n"), out);
        assertTrue(lines.contains("Result file: fishes.sfr was created in the current directory ..."), out);
        // The last five lines are the explorer's listing, one entry per .sfm file in name order.
        // The missing report is absent because no such file exists.
        assertEquals(List.of("repc_explorer: ../Samples", "  Report_14 - parameters.sfm", "  Report_17 - blobs.sfm",
                "  Report_24 - long memo.sfm", "  Report_25 - statistics.sfm"), lines.subList(lines.size() - 5, lines.size()));
        // The result file is the blobs report text followed by the blob that Test passes in, CRLF
        // included.
        assertEquals(Files.readString(Path.of(BLOBS)) + "This is a result\r\ncreated by repc_create_result",
                Files.readString(Path.of("target/fishes.sfr")));
    }

    @Test
    void showingAReportNeedsItsFile()
    {
        assertTrue(Repcoder.call_report(0, true, MEMO, false));
        assertTrue(Repcoder.call_report_param(0, true, PARAMETERS, false, new int[]{1, 3}, new String[]{"4", "Norman"}, true));
        assertTrue(Repcoder.call_report_param2(0, true, PARAMETERS, false, "1=4;3=Norman", true));
        assertTrue(Repcoder.open_report(0, true, PARAMETERS, 0, new int[]{1}, new String[]{"4"}, false, true, true, false, false));
        assertTrue(Repcoder.open_report2(0, true, MEMO, 0, "", false, true, true, false, false));
        assertFalse(RCALC.LastError());
        // A null values array is accepted where the call passes ids.
        assertTrue(Repcoder.open_report(0, true, PARAMETERS, 0, new int[]{1}, null, false, true, true, false, false));
        assertTrue(Repcoder.call_report_param(0, true, PARAMETERS, false, new int[]{1, 3}, null, true));

        assertFalse(Repcoder.call_report(0, true, MISSING, false));
        assertTrue(RCALC.ErrorString().contains(MISSING), RCALC.ErrorString());
        assertFalse(Repcoder.open_report(0, true, MISSING, 0, new int[]{1}, new String[]{"4"}, false, true, true, false, false));
        assertTrue(RCALC.ErrorString().contains(MISSING), RCALC.ErrorString());
        assertTrue(Repcoder.call_report(0, true, MEMO, false));
        // A successful report call resets the error flag left by the failed one just before.
        assertFalse(RCALC.LastError(), "a report call clears the last error");
    }

    @Test
    void openReportsKeepTheLibraryFromExiting()
    {
        Repcoder.exit();
        assertEquals(0, Repcoder.get_open_count());
        assertTrue(Repcoder.can_exit());

        Repcoder.call_report(0, true, MEMO, false);
        Repcoder.open_report2(0, true, PARAMETERS, 0, "1=4", false, true, true, false, false);
        Repcoder.call_report(0, true, MISSING, false);
        // Each successful call_report or open_report2 adds one to the open count, and the call on
        // the missing report adds none, giving 2.
        assertEquals(2, Repcoder.get_open_count());
        assertFalse(Repcoder.can_exit());

        // exit closes every open report and sets the count back to 0, which lets can_exit report
        // true again.
        Repcoder.exit();
        assertEquals(0, Repcoder.get_open_count());
        assertTrue(Repcoder.can_exit());
    }

    @Test
    void theExplorerNeedsAReadableFolder()
    {
        Repcoder.explorer(0, true, "Samples", true, false);
        assertFalse(RCALC.LastError());
        // A null values array is accepted here too.
        Repcoder.explorer_param(0, true, "Samples", false, false, new int[]{1}, null, false);
        assertFalse(RCALC.LastError());
        Repcoder.explorer_param(0, true, "Samples/missing", false, false, new int[]{1}, new String[]{"4"}, false);
        assertTrue(RCALC.ErrorString().contains("Samples/missing"), RCALC.ErrorString());
    }

    @Test
    void theDescriptionIsTheReportText(@TempDir Path dir) throws IOException
    {
        // The description is the report file's content with surrounding whitespace trimmed; a
        // missing file gives an empty string, not an error.
        assertEquals(Files.readString(Path.of(STATISTICS)).trim(), Repcoder.get_report_desc(STATISTICS));
        assertEquals("", Repcoder.get_report_desc(MISSING));

        Path report = Files.writeString(dir.resolve("Größe 𝄞.sfm"), "Fänge – 𝄞 je Art\n");
        // A non-ASCII file name and content, including a character outside the Basic Multilingual
        // Plane, must survive the round trip.
        assertEquals("Fänge – 𝄞 je Art", Repcoder.get_report_desc(report.toString()));
    }

    @Test
    void createResultWritesTheReportAndTheBlob(@TempDir Path dir) throws IOException
    {
        String report = Files.readString(Path.of(BLOBS));
        Path result = dir.resolve("fishes.sfr");
        // An empty string means success; otherwise the string is the error text.
        assertEquals("", Repcoder.create_result(BLOBS, result.toString(), "blob\r\ntext"));
        assertEquals(report + "blob\r\ntext", Files.readString(result));
        assertEquals("", Repcoder.create_result_param(BLOBS, result.toString(), "blob", new int[]{1, 3}, new String[]{"4", "Norman"}));
        // The parameter variant writes one id=value line per pair between the report text and the
        // blob.
        assertEquals(report + "1=4\n3=Norman\nblob", Files.readString(result));
        // With null values no id lines are written, and the file is overwritten rather than
        // appended to.
        assertEquals("", Repcoder.create_result_param(BLOBS, result.toString(), "blob", new int[]{1, 3}, null));
        assertEquals(report + "blob", Files.readString(result));

        String error = Repcoder.create_result(MISSING, dir.resolve("other.sfr").toString(), "blob");
        assertTrue(error.contains(MISSING), error);
        // A missing report leaves no output file behind.
        assertFalse(Files.exists(dir.resolve("other.sfr")));
        error = Repcoder.create_result(BLOBS, dir.resolve("no/folder.sfr").toString(), "blob");
        assertTrue(error.contains("no/folder.sfr"), error);
    }

    @Test
    void theStandInStaysADemo()
    {
        assertTrue(Repcoder.get_demo());
        // set_demo returns true, yet get_demo still reports demo mode afterwards.
        assertTrue(Repcoder.set_demo(false));
        assertTrue(Repcoder.get_demo());
    }

    @Test
    void theSetupWizardNeedsAConnectString()
    {
        assertTrue(Repcoder.admin_setup(false, "sysdba@localhost:/data/fish.fdb", "", "", "", "1=4", "", "", "", false, true));
        assertFalse(RCALC.LastError());
        // The second argument, the connect string, must not be empty; the other empty strings are
        // accepted.
        assertFalse(Repcoder.admin_setup(false, "", "", "", "", "1=4", "", "", "", false, true));
        assertTrue(RCALC.LastError());
    }
}
