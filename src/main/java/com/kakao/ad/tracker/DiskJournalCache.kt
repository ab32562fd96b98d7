/*
 * Keeps timestamped string entries in memory in timestamp order and records each addition and
 * removal as an appended line in a journal file, so the list can be replayed after a restart. The
 * constructor restores from the journal or its backup and opens the appending writer; a journal
 * that fails to parse is rebuilt from the entries read so far. Consumers take the oldest
 * unconsumed entry through an EntryReader and then either release it or remove it. trimToSize
 * drops expired entries, then the oldest ones over the size limit. Once redundant lines reach 1000
 * and outnumber live entries, the journal is rewritten through a temp file.
 */
package com.kakao.ad.tracker

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList

/**
 * maxSize is compared with totalBytes, which sums data lengths in characters; maxAge is in
 * milliseconds against System.currentTimeMillis.
 */
internal class DiskJournalCache @JvmOverloads constructor(
    directoryPath: String,
    private val maxSize: Long = 4 * 1024 * 1024L, // 4 mb
    private val maxAge: Long = 24 * 60 * 60 * 1000L // 1 day
) {

    private var directory: File = File(directoryPath)
    private val journalFile: File = File(directory, "event_journal")
    private val journalTempFile: File = File(directory, "event_journal.tmp")
    private val journalBackupFile: File = File(directory, "event_journal.bkp")

    private val entries: EntryQueue = EntryQueue()
    private var totalBytes: Long = 0
    /**
     * Journal lines not needed to rebuild the live entries: set from the line count on load,
     * raised by one per removal, and zeroed by rebuildJournal.
     */
    private var redundantOpCount: Int = 0
    private var journalWriter: BufferedWriter? = null

    init {
        if (!directory.exists() && !directory.mkdirs()) {
            throw IOException("Failed to create the cache directory [path = $directory]")
        }
        // If a bkp file exists, use it instead.
        if (journalBackupFile.exists()) {
            // If journal file also exists just delete backup file.
            if (journalFile.exists()) {
                journalBackupFile.delete()
            } else {
                // Only the backup is left when rebuildJournal stopped after moving the journal
                // aside and before moving the temp file in, so the backup is the last complete
                // journal.
                journalBackupFile.renameTo(journalFile)
            }
        }
        if (journalFile.exists()) {
            try {
                readJournal()
                journalWriter = openWriter(journalFile, true)
            } catch (e: IOException) {
                System.err.println("$journalFile is corrupt, removing :: $e")
                journalFile.delete()
                totalBytes = entries.sumOf { it.size } // entries read before the bad line are kept
                rebuildJournal()
            }
        } else {
            rebuildJournal()
        }
    }

    @Throws(IOException::class)
    fun putEntry(timestamp: Long, data: String) {
        checkNotClosed()
        val entry = JournalEntry(timestamp, data)
        // EntryQueue.add places the entry by timestamp, so an entry added later with an older
        // timestamp still lands before newer ones.
        entries.add(entry)
        totalBytes += entry.size
        // Data may contain spaces, because parseJournalLine takes everything between the first and
        // the last space.
        journalWriter!!.writeLine("${entry.timestamp} ${entry.data} ADDED").flush()
    }

    fun openOldestEntry(): EntryReader? {
        checkNotClosed()

        // Finds the oldest entry that no reader holds; marking it consumed stops a second call
        // from returning the same entry.
        val entry = entries.find { !it.consumed }
        return entry?.let { e ->
            e.consumed = true
            object : EntryReader {
                override val data: String = e.data

                override fun close() {
                    checkNotClosed()
                    checkOpen()

                    // Releases the entry unchanged, so a later openOldestEntry can return it
                    // again.
                    e.consumed = false
                }

                override fun remove() {
                    checkNotClosed()
                    checkOpen()

                    // indexOf matches by timestamp and data; a negative index means the entry was
                    // already dropped, for example by trimToSize, and then nothing is written.
                    val idx = entries.indexOf(e)
                    if (idx >= 0) {
                        removeEntryAt(idx)
                    }
                    // Clearing the flag makes any further close or remove on this reader fail
                    // checkOpen.
                    e.consumed = false
                }

                private fun checkOpen() {
                    if (!e.consumed) {
                        throw IllegalStateException("Reader is already closed")
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun trimToSize() {
        checkNotClosed()
        // trim expired items
        while (!entries.isEmpty() && isExpired(entries[0].timestamp)) {
            removeEntryAt(0)
        }

        // trim to size items
        while (!entries.isEmpty() && totalBytes > maxSize) {
            // Example: maxSize 10 with entry sizes 4, 4, 4 gives totalBytes 12; the first entry is
            // removed, leaving 8.
            removeEntryAt(0)
        }

        if (needsCompaction()) {
            rebuildJournal()
        }
    }

    fun shouldTrim(): Boolean {
        // Applies the same tests as trimToSize without changing anything.
        if (!entries.isEmpty() && (isExpired(entries[0].timestamp) || totalBytes > maxSize)) {
            return true
        }

        return needsCompaction()
    }

    private fun removeEntryAt(index: Int) {
        checkNotClosed()
        val entry = entries.removeAt(index)
        totalBytes -= entry.size
        redundantOpCount += 1
        journalWriter!!.writeLine("${entry.timestamp} ${entry.data} REMOVED").flush()
    }

    private fun isExpired(timestamp: Long): Boolean {
        val age = System.currentTimeMillis() - timestamp
        // A future timestamp, which gives a negative age, also counts as expired.
        return 0L > age || maxAge < age
    }

    // region functions for disk access
    @Throws(IOException::class)
    private fun openWriter(file: File, append: Boolean): BufferedWriter {
        val bufferSize = 8 * 1024
        return FileOutputStream(file, append).writer(Charsets.UTF_8).buffered(bufferSize)
    }

    @Throws(IOException::class)
    private fun BufferedWriter.writeLine(line: String): BufferedWriter {
        write(line)
        newLine()
        return this
    }

    @Throws(IOException::class)
    private fun deleteFileOrThrow(file: File) {
        if (file.exists() && !file.delete()) {
            throw IOException("Failed to delete the file($file)")
        }
    }

    @Throws(IOException::class)
    private fun readJournal() {
        val bufferSize = 8 * 1024
        journalFile.reader(Charsets.UTF_8).buffered(bufferSize).use { r ->
            var count = 0

            val line1 = r.readLine()
            val line2 = r.readLine()

            if ("com.kakao.ad.signature.v1" == line1 &&
                line2.isBlank()
            ) {
                val lines = r.lineSequence().constrainOnce().iterator()
                lines.forEach {
                    parseJournalLine(it)
                    count++
                }
                entries.forEach {
                    totalBytes += it.size
                }

                // Example: 5 lines, 4 ADDED and 1 REMOVED, leave 3 entries, so 2 lines are
                // redundant.
                redundantOpCount = count - entries.size
            } else {
                throw IOException("unexpected journal header: [\"$line1\", \"$line2\"]")
            }
        }

        // A leftover temp file comes from an unfinished rebuild and is discarded.
        if (journalTempFile.exists()) {
            journalTempFile.delete()
        }
    }

    @Throws(IOException::class)
    private fun parseJournalLine(line: String) {
        // Example: "42 a b ADDED" gives timestamp "42", data "a b" and command "ADDED".
        var firstSpace = line.indexOf(' ', 0)
        if (firstSpace == -1) {
            throw IOException("unexpected journal line: $line")
        }

        val timestamp = line.substring(0, firstSpace)
        val timeVal = try {
            timestamp.toLong()
        } catch (e: NumberFormatException) {
            throw IOException("unexpected journal line: $line")
        }

        firstSpace += 1
        val lastSpace = line.lastIndexOf(' ')
        // Rejects lines with one space and lines with empty data: in "42  ADDED", firstSpace and
        // lastSpace are both 3.
        if (lastSpace == -1 || firstSpace >= lastSpace) {
            throw IOException("unexpected journal line: $line")
        }

        val data = line.substring(firstSpace, lastSpace)

        // Checking the command length rejects a last word such as "XADDED" that merely ends with
        // the command.
        val commandLength = (lastSpace + 1).let { line.length - it }
        if (commandLength == 5 && line.endsWith("ADDED")) {
            entries.add(JournalEntry(timeVal, data))
        } else if (commandLength == 7 && line.endsWith("REMOVED")) {
            // Removes the first entry that equals this one by timestamp and data.
            entries.remove(JournalEntry(timeVal, data))
        } else {
            throw IOException("unexpected journal line: $line")
        }
    }

    @Throws(IOException::class)
    private fun rebuildJournal() {
        // Closing first flushes pending appends before the file is moved.
        journalWriter?.close()

        journalTempFile.outputStream().writer(Charsets.UTF_8).buffered().use { w ->
            w.writeLine("com.kakao.ad.signature.v1").newLine()

            entries.forEach { e ->
                w.writeLine("${e.timestamp} ${e.data} ADDED")
            }
        }

        // The old journal becomes the backup before the temp file takes its name, so a complete
        // journal is on disk at every step.
        if (journalFile.exists()) {
            deleteFileOrThrow(journalBackupFile)
            journalFile.renameTo(journalBackupFile)
        }
        journalTempFile.renameTo(journalFile)
        deleteFileOrThrow(journalBackupFile)
        journalWriter = openWriter(journalFile, true)
        redundantOpCount = 0
    }
    // endregion

    // region utility functions
    private fun needsCompaction(): Boolean {
        // Example: 1200 redundant lines with 500 live entries triggers a rebuild; 1200 with 1500
        // live entries does not.
        return redundantOpCount >= 1000 && redundantOpCount >= entries.size
    }

    private fun checkNotClosed() {
        if (journalWriter == null) {
            throw IllegalArgumentException("Cache is already closed")
        }
    }
    // endregion

    internal class EntryQueue : LinkedList<JournalEntry>() {
        override fun add(element: JournalEntry): Boolean {
            // 타임스탬프 순서를 유지하도록 뒤에서부터 삽입 위치를 찾음
            var i = size - 1
            // Because of >=, a new entry goes before existing entries with an equal timestamp.
            // Example: [1, 3, 3] plus 3 stops at index 0 and inserts at 1.
            while (i >= 0 && this[i].timestamp >= element.timestamp) {
                i--
            }
            add(i + 1, element)

            return true
        }
    }

    internal class JournalEntry(
        val timestamp: Long,
        val data: String
    ) {
        /**
         * Counts UTF-16 characters, not encoded bytes on disk.
         */
        val size: Long = data.length.toLong()

        // objects that should not be a part of the tuple
        var consumed: Boolean = false

        override fun toString(): String = "Entry(timestamp=$timestamp, data=$data)"

        /**
         * Equality ignores consumed, so REMOVED lines and indexOf find entries by timestamp and
         * data alone.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is JournalEntry) return false

            if (timestamp != other.timestamp) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = timestamp.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

    }

    /**
     * close and remove clear the entry's consumed flag, so another call on the same reader throws
     * IllegalStateException while no other reader holds the entry.
     */
    internal interface EntryReader {
        val data: String

        @Throws(IOException::class)
        fun close()

        @Throws(IOException::class)
        fun remove()
    }
}
