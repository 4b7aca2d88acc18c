/*
 * Runs the mod end to end through GameLauncher.main in a temporary game folder holding seventeen
 * empty templates, ns:t1 to ns:t17. Each test may first write config/rhenium.properties, then
 * feeds console commands and reads back the printed lines. The game prints one line per command,
 * giving the command and the number of cached templates after it, so list index i answers the
 * (i+1)-th command. The tests fix the settings rules (defaults 128 and true, range 16 to 1024, bad
 * values rewritten, valid files left unchanged) and the cap's least-recently-used eviction.
 */
package net.cyrivex.rhenium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.GameLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RheniumTest {
    /**
     * The smallest allowed cap; one test compares the file afterwards with this exact text, so the
     * mod must not rewrite a file whose values are valid.
     */
    private static final String SIZE_16 = "limitTemplateCache=true\ntemplateCacheSize=16\n";

    @TempDir
    Path gameDir;

    private Path config() {
        return gameDir.resolve("config/rhenium.properties");
    }

    /**
     * Builds one "get ns:tN" line for each N from from to to inclusive; from > to ends the
     * recursion with an empty string, so gets(1, 3) gives the lines for t1, t2 and t3.
     */
    private static String gets(int from, int to) {
        return from > to ? "" : "get ns:t" + from + "\n" + gets(from + 1, to);
    }

    // Starts the mod through the stand-in host with 17 templates present and returns the game's lines.
    private List<String> start(String settings, String input) throws Exception {
        // Seventeen templates are one more than the smallest cap of 16, so a 17th distinct get
        // forces an eviction when the limit is on; the files can be empty because the game only
        // checks that they exist.
        Files.createDirectories(gameDir.resolve("structures/ns"));
        for (int i = 1; i <= 17; i++) {
            Files.writeString(gameDir.resolve("structures/ns/t" + i + ".nbt"), "");
        }
        // A null argument leaves no settings file, so the mod has to create one with defaults.
        if (settings != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), settings);
        }
        // The streams are put back in the finally block so that a failing launch does not leave
        // later tests reading or printing through the redirected ones.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            GameLauncher.main(new String[] {"--gameDir", gameDir.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString().lines().toList();
    }

    @Test
    void startWritesMissingSettingsWithDefaults() throws Exception {
        start(null, "");
        String written = Files.readString(config());
        assertTrue(written.contains("# Allowed range: 16-1024\ntemplateCacheSize=128"), written);
        assertTrue(written.contains("limitTemplateCache=true"), written);
    }

    @Test
    void badSettingsAreCorrectedAndWrittenBack() throws Exception {
        start("limitTemplateCache=maybe\ntemplateCacheSize=abc\n", "");
        assertTrue(Files.readString(config()).contains("limitTemplateCache=true"));
        assertTrue(Files.readString(config()).contains("templateCacheSize=128"));
        start("limitTemplateCache=true\ntemplateCacheSize=5000\n", "");
        assertTrue(Files.readString(config()).contains("templateCacheSize=1024"));
        // A cap of 8 is raised to 16, so the 17th get prints 16 rather than 8 or 17.
        assertEquals("get ns:t17 -> 16", start("templateCacheSize=8\n", gets(1, 17)).get(16));
        assertTrue(Files.readString(config()).contains("templateCacheSize=16"));
    }

    @Test
    void unreadableSettingsKeepDefaults() throws Exception {
        // A folder at the settings path cannot be read as a file, so the default cap of 128 holds
        // and all 17 templates stay cached.
        Files.createDirectories(config());
        assertEquals("get ns:t17 -> 17", start(null, gets(1, 17)).get(16));
    }

    @Test
    void capEvictsLeastRecentlyUsedAndLeavesValidSettingsUntouched() throws Exception {
        // Sixteen gets fill the cache, and getting t1 again leaves t2 least recently used. Getting
        // t17 then evicts t2, keeping 16; removing the already evicted t2 changes nothing;
        // removing t1 gives 15.
        List<String> out = start(SIZE_16, gets(1, 16) + "get ns:t1\nget ns:t17\nremove ns:t2\nremove ns:t1\n");
        assertEquals(List.of("get ns:t17 -> 16", "remove ns:t2 -> 16", "remove ns:t1 -> 15"), out.subList(17, 20));
        assertEquals(SIZE_16, Files.readString(config()));
    }

    @Test
    void absentTemplatesAreNeitherCountedNorEvicted() throws Exception {
        // The missing template is looked up but adds nothing to the count, so t16 raises it to 16
        // without any eviction.
        List<String> out = start(SIZE_16, gets(1, 15) + "get ns:absent\nget ns:t16\n");
        assertEquals(List.of("get ns:absent -> 15", "get ns:t16 -> 16"), out.subList(15, 17));
    }

    @Test
    void disabledLimitEvictsNothing() throws Exception {
        // With the limit off, the count passes the cap and reaches 17.
        assertEquals("get ns:t17 -> 17", start("limitTemplateCache=false\ntemplateCacheSize=16\n", gets(1, 17)).get(16));
    }

    @Test
    void removedTemplateStopsTakingASlot() throws Exception {
        // The removal drops the count to 15, so t17 fills the freed slot and the count returns to
        // 16.
        List<String> out = start(SIZE_16, gets(1, 16) + "remove ns:t16\nget ns:t17\n");
        assertEquals(List.of("remove ns:t16 -> 15", "get ns:t17 -> 16"), out.subList(16, 18));
    }

    @Test
    void reloadForgetsCachedTemplates() throws Exception {
        // Reload empties the cache to 0. The 17 gets that follow fill it again and the cap still
        // evicts, so the last of them, the 34th command, prints 16.
        List<String> out = start(SIZE_16, gets(1, 16) + "reload\n" + gets(1, 17));
        assertEquals("reload -> 0", out.get(16));
        assertEquals("get ns:t17 -> 16", out.get(33));
    }
}
