/*
 * Tests for KillProcess's static entry points. Each test writes CSV rows to target/tasklist.csv,
 * calls one method, and checks the static count and result fields, which keep only the last call's
 * values. The kill tests also check the arguments recorded in target/taskkill.args, and they
 * create target/taskkill.fails to make the kill fail.
 */
package com.garririx.main;

import static org.junit.Assert.assertEquals;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** tasklist.exe and taskkill are the test doubles in src/test/bin, put first on PATH by the pom. */
public class KillProcessTest {

    private static final Path TASKKILL_ARGS = Paths.get("target/taskkill.args");
    /**
     * Only whether this file exists matters, so tests create it empty.
     */
    private static final Path TASKKILL_FAILS = Paths.get("target/taskkill.fails");
    /**
     * Each row holds image name, PID, session name, session number and memory usage, with every
     * field in quotes.
     */
    private static final String JAVA_1 = "\"java.exe\",\"1234\",\"Console\",\"1\",\"25,000 K\"";
    private static final String JAVA_2 = "\"java.exe\",\"5678\",\"Console\",\"1\",\"1,234,567 K\"";
    private static final String JAVAW = "\"javaw.exe\",\"4321\",\"Console\",\"1\",\"90,000 K\"";
    private static final String JAVAC = "\"javac.exe\",\"99\",\"Console\",\"1\",\"8,000 K\"";
    private static final String OTHER = "\"bash.exe\",\"42\",\"Console\",\"1\",\"2,040 K\"";
    /**
     * The expected listing numbers entries from 1 in row order, keeps only exact java.exe rows,
     * and copies the memory text with its commas unchanged.
     */
    private static final String LISTED =
            "1.java.exe - Memory Usage:25,000 K\n2.java.exe - Memory Usage:1,234,567 K\n";

    private static void tasklistPrints(String... rows) throws Exception {
        // Overwrites the file on each call, and each row ends with a line separator.
        Files.write(Paths.get("target/tasklist.csv"), Arrays.asList(rows));
    }

    @Test
    public void startPutsTrayIconWithMenu() {
        KillProcess.main(new String[0]);

        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        // Expects exactly one icon, so this needs a supported tray with no other icons added in
        // this JVM.
        assertEquals(1, icons.length);
        assertEquals("Kill Java v 1.0 Beta", icons[0].getToolTip());
        PopupMenu menu = icons[0].getPopupMenu();
        assertEquals(2, menu.getItemCount());
        assertEquals("Kill Java", menu.getItem(0).getLabel());
        assertEquals("Exit", menu.getItem(1).getLabel());
    }

    @Test
    public void leftClickListsJavaProcessesWithMemory() throws Exception {
        // The blank row comes before JAVA_2, yet JAVA_2 still counts, so reading goes on past
        // empty lines.
        tasklistPrints(JAVA_1, JAVAW, OTHER, "", JAVA_2);

        KillProcess.fetchActiveProcess();

        assertEquals(2, KillProcess.count);
        assertEquals(LISTED, KillProcess.result);
    }

    @Test
    public void killJavaEndsJavaProcessesAndReportsThem() throws Exception {
        // The marker is removed first because a failing test leaves it behind and JUnit sets no
        // test order.
        Files.deleteIfExists(TASKKILL_ARGS);
        Files.deleteIfExists(TASKKILL_FAILS);
        // JAVAC is added so that names which only start with java are shown not to match.
        tasklistPrints(JAVA_1, JAVAW, JAVAC, OTHER, JAVA_2);

        KillProcess.killProcess("java.exe");

        assertEquals(2, KillProcess.count);
        assertEquals(LISTED, KillProcess.result);
        assertEquals("/F /IM java.exe", new String(Files.readAllBytes(TASKKILL_ARGS)).trim());
    }

    @Test(expected = Exception.class)
    public void failingTaskkillMakesKillThrow() throws Exception {
        Files.write(TASKKILL_FAILS, new byte[0]);
        tasklistPrints(JAVA_1);

        KillProcess.killProcess("java.exe");
    }

    @Test
    public void noJavaRowGivesNoCountAndEmptyResult() throws Exception {
        // The fail marker is set, yet no exception is expected, so a kill with no java.exe row
        // must not end in an error.
        Files.write(TASKKILL_FAILS, new byte[0]);
        tasklistPrints(JAVAW, OTHER);

        KillProcess.killProcess("java.exe");
        assertEquals(0, KillProcess.count);
        assertEquals("", KillProcess.result);

        KillProcess.fetchActiveProcess();
        assertEquals(0, KillProcess.count);
        assertEquals("", KillProcess.result);
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void rowWithoutQuotesMakesListingThrow() throws Exception {
        // The test expects a row without quotes to throw even after a valid row.
        tasklistPrints(JAVA_1, "java.exe,1234,Console,1,25000 K");

        KillProcess.listRunningProcesses();
    }
}
