/*
 * Queues string records in a journal-backed cache under the app's files directory and hands them
 * back one at a time, oldest first. Every disk operation runs on a single-thread executor, so
 * writes, reads, removals and trims never overlap. A caller writes data, calls readEntry to have
 * the oldest record passed to handleData as an Entry, then removes the record or aborts the read.
 * After each successful write, remove or abort, the cache is trimmed if it has grown too large.
 * IOExceptions are logged and reported, never thrown to callers.
 */
package com.kakao.ad.tracker;

import android.content.Context;

import com.kakao.ad.log.AdLogger;
import com.kakao.ad.report.ErrorReporter;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DiskCache {
    private final DiskJournalCache cache;
    private final Function1 handleData;
    private final ThreadPoolExecutor executor;
    /**
     * Keeps at most one read task waiting; the flag clears as soon as the task starts, so a
     * readEntry call during a running read can queue another.
     */
    private final AtomicBoolean readPending;
    /**
     * Plays the same role for trim tasks, keeping at most one waiting at a time.
     */
    private final AtomicBoolean trimPending;

    /**
     * Handed to handleData for one record; its remove and abort run on the cache's executor, after
     * any tasks already queued.
     */
    public final class Entry {
        private final DiskJournalCache.EntryReader reader;

        public Entry(DiskJournalCache.EntryReader entryReader) {
            Intrinsics.checkNotNullParameter(entryReader, "reader");
            this.reader = entryReader;
        }

        public final String getData() {
            return this.reader.getData();
        }

        public final void remove() {
            DiskCache.this.executor.execute(() -> {
                try {
                    this.reader.remove();
                } catch (IOException e) {
                    AdLogger.INSTANCE.error("Failed to remove data", e);
                    ErrorReporter.getInstance().report(new RuntimeException("Failed to remove data", e));
                    return;
                }
                trimCache();
            });
        }

        public final void abort() {
            DiskCache.this.executor.execute(() -> {
                try {
                    this.reader.close();
                } catch (IOException e) {
                    AdLogger.INSTANCE.error("Failed to abort data", e);
                    ErrorReporter.getInstance().report(new RuntimeException("Failed to abort data", e));
                    return;
                }
                trimCache();
            });
        }
    }

    /**
     * Called only from executor tasks; shouldTrim is checked now, and trimToSize runs later as a
     * separate task.
     */
    private final void trimCache() {
        if (this.cache.shouldTrim() && this.trimPending.compareAndSet(false, true)) {
            this.executor.execute(() -> {
                // Cleared before trimming so that a new need arising during trimToSize can queue
                // another pass.
                this.trimPending.set(false);
                try {
                    this.cache.trimToSize();
                } catch (IOException e) {
                    AdLogger.INSTANCE.error("Failed to trim the cache", e);
                    ErrorReporter.getInstance().report(new RuntimeException("Failed to trim the cache", e));
                }
            });
        }
    }

    public final void write(Function0 getData) {
        Intrinsics.checkNotNullParameter(getData, "getData");
        // The timestamp is taken on the calling thread, so the entry records when write was
        // called, not when the task ran.
        long time = System.currentTimeMillis();
        this.executor.execute(() -> {
            // getData runs on the executor thread; a null result skips both the write and the
            // trim.
            String data = (String) getData.invoke();
            if (data != null) {
                try {
                    this.cache.putEntry(time, data);
                } catch (IOException e) {
                    AdLogger.INSTANCE.warn("Failed to write data", e);
                    ErrorReporter.getInstance().report(new RuntimeException("Failed to write data", e));
                    return;
                }
                trimCache();
            }
        });
    }

    public final void readEntry() {
        if (this.readPending.compareAndSet(false, true)) {
            this.executor.execute(() -> {
                this.readPending.set(false);
                // A null reader means no entry is available, and handleData is then not called.
                DiskJournalCache.EntryReader reader = this.cache.openOldestEntry();
                if (reader != null) {
                    Entry entry = new Entry(reader);
                    this.handleData.invoke(entry);
                }
            });
        }
    }

    public DiskCache(Context context, Function1 handleData) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handleData, "handleData");
        this.handleData = handleData;
        // both size limits take their default values
        this.cache = new DiskJournalCache(context.getFilesDir() + "/kakaoad_cache");
        // Core size 0, maximum 1 and an unbounded queue give at most one worker, which exits after
        // 60 idle seconds, running tasks in submission order.
        this.executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
        this.readPending = new AtomicBoolean(false);
        this.trimPending = new AtomicBoolean(false);
    }
}
