/*
 * Checks that TaskUpdateStream reports the bytes read or skipped to its Task in batches, reports
 * the whole workload on close, and still works without a task.
 */
package de.telranix.pasw.tasks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.telranix.pasw.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class TaskUpdateStreamTest {

    private static InputStream bytes(int count) {
        return new ByteArrayInputStream(new byte[count]);
    }

    @Test
    public void readingReportsProgressAndCloseTheWholeWorkload() throws IOException {
        Task task = new Task("Read", null);
        task.setWorkload(19000);
        try (InputStream in = new TaskUpdateStream(bytes(19000), task)) {
            byte[] buffer = new byte[1000];
            while (in.read(buffer) >= 0) {
                // to the end
            }
            // Progress is reported once more than 4096 unreported bytes have built up. With
            // 1000-byte reads that happens at 5000, 10000 and 15000; the last 4000 bytes stay
            // unreported until close.
            assertEquals(15000, task.getWorkDone());
        }
        assertEquals(19000, task.getWorkDone());
        assertTrue(task.isFinished());
    }

    @Test
    public void progressIsReportedOnlyPastMoreThan4096Bytes() throws IOException {
        Task task = new Task("Read", null);
        task.setWorkload(30000);
        TaskUpdateStream in = new TaskUpdateStream(bytes(30000), task);
        // Exactly 4096 bytes are not enough; one more byte makes 4097, which is then reported in
        // full.
        in.read(new byte[4096], 0, 4096);
        assertEquals(0, task.getWorkDone());
        in.read();
        assertEquals(4097, task.getWorkDone());
        // Skipped bytes count like read ones: 4096 stay pending, one more makes 4097, and the
        // total becomes 4097 + 4097 = 8194.
        in.skip(4096);
        assertEquals(4097, task.getWorkDone());
        in.skip(1);
        assertEquals(8194, task.getWorkDone());
        // 5000 bytes at once pass the threshold alone: 8194 + 5000 = 13194.
        in.read(new byte[5000]);
        assertEquals(13194, task.getWorkDone());
    }

    @Test
    public void aStreamWithoutTaskStillReads() throws IOException {
        // With a null task the reads and skips still pass through, and close does not fail.
        TaskUpdateStream in = new TaskUpdateStream(bytes(10000), null);
        assertEquals(10000, in.skip(10000));
        assertEquals(-1, in.read());
        in.close();
    }
}
