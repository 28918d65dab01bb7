/*
 * Drives the RCALC calculator wrapper through its whole cycle of compiling a script, executing it
 * with name=value parameters, reading typed outputs and inputs by 1-based index, and copying and
 * freeing handles. Each test builds its own RCALC and frees it at the end. Failures are read
 * through the static RCALC.LastError and RCALC.ErrorString, so those are checked straight after
 * the call they describe.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The calculator through RCALC, against the REPCoder stand-in's plain script (stubs/repcoder.c)
class RCALCTest
{
    /**
     * Three outputs: total reads the input price, note is a quoted string, and when is a timestamp
     * with a .250 fraction.
     */
    static final String SCRIPT = "total = price\nnote = 'ok'\nwhen = 2026-12-11 10:30:00.250";

    @Test
    void compileAndExecuteWithParameters()
    {
        RCALC c = new RCALC();
        assertTrue(c.Compile(SCRIPT));
        assertTrue(c.Execute(new String[]{"price=12.50"}));
        assertTrue(c.IsExecuted());
        assertEquals(3, c.OutputCount());
        assertEquals("total", c.OutName(1));
        // Type 4 with scale 2 means the value 12.50 is held as the integer 1250 with two decimal
        // places, so OutDouble gives 1250 / 10^2 = 12.5.
        assertEquals(4, c.OutType(1));
        assertEquals(2, c.OutTypeNumericScale(1));
        assertEquals(1250, c.OutNumeric(1));
        assertEquals(12.5, c.OutDouble(1));
        assertEquals("ok", c.OutString(2));
        // OutTime yields milliseconds since 1970, which the static helpers split into fields, so
        // the .250 fraction comes back as 250.
        assertEquals(2026, RCALC.Year(c.OutTime(3)));
        assertEquals(250, RCALC.Millisec(c.OutTime(3)));
        // Inputs are the names passed to Execute, so price is input 1 even though it is not a
        // script literal.
        assertEquals(1, c.InputCount());
        assertEquals("price", c.InputName(1));
        c.Free();
    }

    @Test
    void handlesAreCopiedAndFreed()
    {
        RCALC c = new RCALC();
        assertTrue(c.IsValid());
        assertEquals(1, c.GetState());
        c.Compile(SCRIPT);
        c.Execute("price=3");

        // The copy constructor makes a new positive handle that carries the compiled script,
        // state, inputs and outputs of the source.
        RCALC copy = new RCALC(c);
        assertTrue(copy.GetHandle() > 0 && copy.GetHandle() != c.GetHandle());
        assertEquals(3, copy.GetState());
        assertEquals("price", copy.InputName(1));
        assertEquals(3, copy.OutInt(1));
        assertTrue(copy.Compile("other = 1"));
        // Recompiling the copy leaves the source's script text as it was, so the two handles share
        // no script.
        assertEquals(SCRIPT, c.CompiledText(false), "the copy is its own");

        RCALC other = new RCALC();
        assertTrue(other.CopyFrom(c));
        assertEquals(3, other.GetState());
        assertEquals("ok", other.OutString(2));
        // Copying a handle onto itself is refused with false.
        assertFalse(other.CopyFrom(other));

        int handle = c.GetHandle();
        assertTrue(c.Free());
        assertFalse(c.Free());
        assertFalse(c.IsValid());
        // Writing the public Handle field back to the freed number shows the library no longer
        // knows it: state 0, and copying it yields handle 0.
        c.Handle = handle;
        assertEquals(0, c.GetState(), "a freed handle is unknown");
        assertEquals(0, new RCALC(c).GetHandle());
        copy.Free();
        other.Free();
    }

    @Test
    void compilingChecksEachLine(@TempDir Path dir) throws IOException
    {
        RCALC c = new RCALC();
        assertTrue(c.Compile("\n  a = x & y\n\nb = '<b>'\n"));
        assertEquals(2, c.OutputCount());
        assertEquals("a = x & y\nb = '<b>'", c.CompiledText(false));
        // The plain text drops blank lines and leading spaces. The true form wraps the text in pre
        // tags, adds a final newline and escapes &, < and >.
        assertEquals("<pre>a = x &amp; y\nb = '&lt;b&gt;'\n</pre>", c.CompiledText(true));

        assertFalse(c.Compile("a = 1\nb 2"));
        assertTrue(RCALC.ErrorString().contains("line 2"), RCALC.ErrorString());
        assertFalse(c.IsCompiled());
        assertFalse(c.Compile("a = 1\n\n = 2"));
        assertTrue(RCALC.ErrorString().contains("line 3"), RCALC.ErrorString());
        assertFalse(new RCALC().Compile(""));
        assertFalse(RCALC.ErrorString().isEmpty());

        Path script = Files.writeString(dir.resolve("größe.rcs"), "länge = 'Fänge 𝄞'\n");
        // The file name and content hold non-ASCII letters and a character outside the Basic
        // Multilingual Plane, read here with code page argument 65001. Both the output name and
        // the value must come back unchanged.
        assertTrue(c.CompileFile(script.toString(), 65001));
        assertFalse(RCALC.LastError());
        assertTrue(c.Execute());
        assertEquals("länge", c.OutName(1));
        assertEquals("Fänge 𝄞", c.OutString(1));
        assertFalse(c.CompileFile(dir.resolve("missing.rcs").toString(), 0));
        assertTrue(RCALC.ErrorString().contains("missing.rcs"), RCALC.ErrorString());
        c.Free();
    }

    @Test
    void executingNeedsACompiledScriptAndKnownNames()
    {
        RCALC c = new RCALC();
        // Execute before any successful Compile fails and sets the static error flag.
        assertFalse(c.Execute());
        assertTrue(RCALC.LastError());

        c.Compile("a = x\nb = y");
        // Parameters split on semicolons with spaces trimmed, a trailing semicolon allowed and
        // quotes stripped from 'two'.
        assertTrue(c.Execute(" x = 1 ; y = 'two';"));
        assertEquals(2, c.InputCount());
        assertEquals("y", c.InputName(2));
        assertEquals("two", c.OutString(2));
        assertFalse(RCALC.LastError());

        assertFalse(c.Execute(new String[]{"x=1"}));
        assertTrue(RCALC.ErrorString().contains("unknown name y"), RCALC.ErrorString());
        // A failed Execute leaves the handle marked not executed, even though an earlier run
        // succeeded.
        assertFalse(c.IsExecuted());
        // An entry without '=' is rejected.
        assertFalse(c.Execute(new String[]{"x=1", "y"}));
        assertTrue(RCALC.LastError());
        c.Free();
    }

    @Test
    void valuesAreTypedByTheirLiterals()
    {
        RCALC c = new RCALC();
        c.Compile("s = 'a b'\ni = -42\nd = 1.5e3\nn = -12.75\nt = 2026-12-11 10:30:00\nz = NULL\nw = word");
        // count is not used by the script but still becomes input 2, typed INTEGER from its
        // literal 7.
        assertTrue(c.Execute(new String[]{"word=Norman", "count=7"}));

        assertEquals(1, c.OutType(1));
        assertEquals("VARCHAR", c.OutTypeName(1));
        assertEquals("a b", c.OutString(1));
        assertEquals(3, c.OutTypeTextLen(1));
        assertEquals(2, c.OutType(2));
        assertEquals("INTEGER", c.OutTypeName(2));
        assertEquals(-42, c.OutInt(2));
        assertEquals(3, c.OutType(3));
        assertEquals("DOUBLE PRECISION", c.OutTypeName(3));
        assertEquals(1500.0, c.OutDouble(3));
        assertEquals(1500, c.OutInt(3));
        assertEquals("NUMERIC", c.OutTypeName(4));
        assertEquals(-1275, c.OutNumeric(4));
        // Reading a NUMERIC as int drops the fraction toward zero: -12.75 gives -12, not -13.
        assertEquals(-12, c.OutInt(4));
        assertEquals(-12.75, c.OutDouble(4));
        assertEquals("TIMESTAMP", c.OutTypeName(5));
        // 1796985000000 is the helper test's 1796985045250 less the 45250 ms of seconds and
        // fraction that this literal lacks.
        assertEquals(1796985000000L, c.OutTime(5));
        assertEquals("2026-12-11 10:30:00", c.OutString(5));
        assertTrue(c.OutIsNull(6));
        assertFalse(c.OutIsNull(1));
        assertEquals("Norman", c.OutString(7));
        assertEquals("VARCHAR", c.InputTypeName(1));
        assertEquals(2, c.InputType(2));
        assertEquals(7, c.InputInt(2));

        // An index past the last output gives type 0, an empty string and null instead of failing.
        assertEquals(0, c.OutType(8));
        assertEquals("", c.OutString(8));
        assertTrue(c.OutIsNull(8));
        c.Free();
    }

    @Test
    void dateHelpersReadMillisecondsSince1970()
    {
        long time = 1796985045250L; // 2026-12-11 10:30:45.250 UTC
        assertEquals(2026, RCALC.Year(time));
        assertEquals(12, RCALC.Month(time));
        assertEquals(11, RCALC.Day(time));
        assertEquals(10, RCALC.Hour(time));
        assertEquals(30, RCALC.Minute(time));
        assertEquals(45, RCALC.Second(time));
        assertEquals(250, RCALC.Millisec(time));

        // -250 ms lies 0.25 s before 1970, so the helpers must floor. Year 1969, second 59 and
        // millisecond 750 follow, where truncating would give 0 and -250.
        assertEquals(1969, RCALC.Year(-250));
        assertEquals(59, RCALC.Second(-250));
        assertEquals(750, RCALC.Millisec(-250));
    }
}
