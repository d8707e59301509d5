/*
 * Tests a settings store kept as an INI text file. Each test writes a real file into a JUnit
 * temporary directory, loads it through the constructor, then checks the parsed sections, keys and
 * values, edits written back by save, and the listing printed by main. JUnit gives each test
 * method a fresh directory, so no test sees another's file.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {
    @TempDir
    Path dir;

    /**
     * Every call uses the same name, test.ini, so a test that calls this twice overwrites its own
     * first file.
     */
    Path write(String text) throws Exception {
        Path file = dir.resolve("test.ini");
        Files.writeString(file, text);
        return file;
    }

    @Test
    void parsesSectionsAndKeys() throws Exception {
        // A key before any section ("orphan") is dropped, and a line starting with ';' is a
        // comment. Spaces around "[net]" are trimmed. A value keeps everything after the first
        // '=', and "empty=" is not listed as a key. A repeated "port" is listed once and keeps its
        // last value, 81.
        Path file = write("orphan=1\n; comment=no\n  [net]  \nhost=a=b\nempty=\nport=80\nport=81\n");
        IniFile ini = new IniFile(file.toString());
        assertArrayEquals(new String[] {"net"}, ini.getSections());
        assertArrayEquals(new String[] {"host", "port"}, ini.getKeys("net"));
        assertEquals("a=b", ini.getValue("net", "host"));
        assertEquals("81", ini.getValue("net", "port"));
        // An unknown section gives the empty string, not null.
        assertEquals("", ini.getValue("other", "host"));
    }

    @Test
    void missingFileIsCreatedAndSetValueAddsASection() throws Exception {
        Path file = dir.resolve("new.ini");
        // The constructor creates an absent file at once, before any save.
        IniFile ini = new IniFile(file.toString());
        assertTrue(Files.exists(file));
        ini.setValue("JCalc", "startx", "5");
        ini.setValue("JCalc", "startx", "7");
        ini.save();
        // The second setValue replaced the first rather than adding a duplicate key, so a fresh
        // load reads 7.
        assertEquals("7", new IniFile(file.toString()).getValue("JCalc", "startx"));
        assertTrue(Files.readString(file).contains("[JCalc]"));

        // Where the file cannot be created the settings still work, in memory only.
        IniFile unwritable = new IniFile(dir.resolve("none").resolve("new.ini").toString());
        // The parent folder "none" does not exist, yet neither the constructor nor setValue
        // throws.
        unwritable.setValue("JCalc", "startx", "5");
        assertEquals("5", unwritable.getValue("JCalc", "startx"));
    }

    @Test
    void aFileThatCannotBeReadIsNotOverwritten() throws Exception {
        Path file = write("[JCalc]\nstartx=3\n");
        // Read permission is removed for every user, not just the owner.
        file.toFile().setReadable(false, false);
        // Root reads it anyway, so this case runs for other users only.
        assumeFalse(Files.isReadable(file));
        IniFile ini = new IniFile(file.toString());
        ini.setValue("JCalc", "starty", "0");
        ini.save();
        // Permission is restored before reading the file back to compare it.
        file.toFile().setReadable(true, false);
        // The exact original text proves that save after a failed load left the file untouched.
        assertEquals("[JCalc]\nstartx=3\n", Files.readString(file));
    }

    @Test
    void removingTheLastKeyRemovesItsSection() throws Exception {
        Path file = write("[a]\nk=1\n[b]\nm=2\n");
        IniFile ini = new IniFile(file.toString());
        ini.removeKey("a", "k");
        ini.save();
        // Section "a" has no keys left, so save writes no header for it and no blank lines.
        assertEquals(Files.readAllLines(file), java.util.List.of("[b]", "m=2"));
        assertArrayEquals(new String[] {"b"}, ini.getSections());
    }

    @Test
    void commandListsSectionsAndKeys() throws Exception {
        Path file = write("[JCalc]\nstartx=3\nsplash=false\n");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output goes through a PrintStream with autoflush on, so everything main prints is in the
        // buffer before the assertion.
        System.setOut(new PrintStream(out, true));
        try {
            IniFile.main(new String[] {file.toString()});
        } finally {
            // Restoring stdout in finally keeps the console for later tests even if main throws.
            System.setOut(stdout);
        }
        // The expected output is the section name, then each key as two spaces and "key = value"
        // in file order. Every line ends with the platform separator, including the last one,
        // which the trailing "" produces.
        assertEquals(String.join(System.lineSeparator(), "JCalc", "  startx = 3", "  splash = false", ""),
                out.toString());
    }
}
