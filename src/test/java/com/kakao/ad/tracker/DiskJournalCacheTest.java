/*
 * Exercises DiskJournalCache on a temporary folder, without Android. Entries must read back oldest
 * timestamp first, and removals must persist. Trimming must drop expired entries first, then the
 * oldest ones over the size limit. A journal with a bad header must be replaced, and a leftover
 * backup file must be recovered when a cache opens. The tests repeatedly open a second instance on
 * the same path, so the results must come from disk rather than from memory.
 */
package com.kakao.ad.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskJournalCacheTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Uses the same directory name that TestSupport.queuedEvents reads under the app's files
     * directory.
     */
    private String path() {
        return new File(folder.getRoot(), "kakaoad_cache").getPath();
    }

    /**
     * Collects entry data in the order openOldestEntry hands entries out, stopping at the first
     * null.
     */
    private static List<String> drain(DiskJournalCache cache) {
        List<String> data = new ArrayList<>();
        for (DiskJournalCache.EntryReader reader; (reader = cache.openOldestEntry()) != null; ) {
            data.add(reader.getData());
        }
        return data;
    }

    @Test
    public void entriesSurviveAReopenInTimestampOrderAndRemovedOnesStayGone() throws Exception {
        long now = System.currentTimeMillis();
        DiskJournalCache cache = new DiskJournalCache(path());
        cache.putEntry(now - 1000, "{\"b\": 2}");
        cache.putEntry(now - 2000, "{\"a\": 1}");
        cache.putEntry(now, "{\"c\": 3}");
        // The entries were put out of order; the oldest is "a" at now minus 2000, so removing it
        // leaves "b" and then "c".
        cache.openOldestEntry().remove();

        // A fresh instance on the same path must rebuild this order and the removal from the
        // journal alone.
        assertEquals(List.of("{\"b\": 2}", "{\"c\": 3}"), drain(new DiskJournalCache(path())));
    }

    @Test
    public void trimDropsExpiredThenOldestEntriesOverTheSizeLimit() throws Exception {
        long now = System.currentTimeMillis();
        // With a limit of 10 and data lengths of 3, 8 and 5 (16 in total), trimming first drops
        // the two-day-old "old", which leaves 13. It then drops the oldest remaining entry,
        // "abcdefgh", which leaves 5.
        DiskJournalCache cache = new DiskJournalCache(path(), 10);
        cache.putEntry(now - 2 * DAY, "old");
        cache.putEntry(now - 10, "abcdefgh");
        cache.putEntry(now, "12345");
        assertTrue(cache.shouldTrim());

        cache.trimToSize();

        assertFalse(cache.shouldTrim());
        assertEquals(List.of("12345"), drain(cache));
        // Reopening shows that the trim was written to the journal and not only applied in memory.
        assertEquals(List.of("12345"), drain(new DiskJournalCache(path(), 10)));
    }

    @Test
    public void aCorruptJournalIsReplacedAndABackupIsRecovered() throws Exception {
        File directory = new File(path());
        directory.mkdirs();
        File journal = new File(directory, "event_journal");
        Files.write(journal.toPath(), "not a journal\n".getBytes(StandardCharsets.UTF_8));
        DiskJournalCache replaced = new DiskJournalCache(path());
        assertNull(replaced.openOldestEntry());
        // The replacement journal starts with the signature header line, the same one the backup
        // below carries.
        assertEquals("com.kakao.ad.signature.v1", Files.readAllLines(journal.toPath()).get(0));

        long now = System.currentTimeMillis();
        // The backup has the header, a blank line, and then "timestamp data ADDED/REMOVED" lines;
        // "gone" is added and then removed, so only "kept" survives.
        String lines = "com.kakao.ad.signature.v1\n\n" + now + " kept ADDED\n" + now + " gone ADDED\n" + now + " gone REMOVED\n";
        // Deleting the journal leaves only the backup, so the next cache has to recover from it.
        journal.delete();
        Files.write(new File(directory, "event_journal.bkp").toPath(), lines.getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("kept"), drain(new DiskJournalCache(path())));
        // Recovering from the backup writes the journal file back.
        assertTrue(journal.exists());
    }
}
