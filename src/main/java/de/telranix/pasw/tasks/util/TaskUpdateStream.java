/*
 * Bytes read or skipped through the wrapped stream are totalled and pushed to a Task as work done,
 * but only once the total runs more than 4096 bytes ahead of the task's last reported value.
 * Closing the stream reports the task's whole workload before closing the inner stream. A null
 * task is allowed and only turns off reporting.
 */
package de.telranix.pasw.tasks.util;

import de.telranix.pasw.tasks.Task;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple input stream wrapper that delegates all calls to a wrapped stream but also reports
 * progress in terms of number of bytes read.
 */
public class TaskUpdateStream extends InputStream {
	
	private static final int MIN_DELTA  = 4096;
	
	/**
	 * Running total of bytes read or skipped through this stream.
	 */
	private int m_Counter = 0;
	private final InputStream m_Stream;
	private final Task m_Task;

	public TaskUpdateStream(InputStream stream, Task task) {
		m_Task = task;
		m_Stream = stream;
	}

	public void raiseCounter(long byteCount) {
		m_Counter += byteCount;
		// Example: after 5000 bytes with 0 reported, the gap 5000 exceeds 4096, so 5000 is
		// reported; 1000 more bytes leave a gap of 1000, which is held back.
		if (m_Task != null && (m_Counter - m_Task.getWorkDone()) > MIN_DELTA) {
			m_Task.setWorkDone(m_Counter);
		}
	}

	@Override
	public int read() throws IOException {
		int result  = m_Stream.read();
		// A negative result marks end of stream, so nothing is counted.
		if (result >= 0) {
			raiseCounter(1L);
		}
		return result;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int result = m_Stream.read(buffer);
		if (result >= 0) {
			raiseCounter(result);
		}
		return result;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		int result = m_Stream.read(buffer, off, len);
		if (result >= 0) {
			raiseCounter(result);
		}
		return result;
	}

	@Override
	public void reset() throws IOException {
		m_Stream.reset();
	}

	@Override
	public boolean markSupported() {
		return m_Stream.markSupported();
	}

	@Override
	public void close() throws IOException {
		if (m_Task != null) {
			/* Report the task as fully done */
			m_Task.setWorkDone(m_Task.getWorkload());
		}
		m_Stream.close();
	}

	@Override
	public int available() throws IOException {
		return m_Stream.available();
	}

	@Override
	public void mark(int readlimit) {
		m_Stream.mark(readlimit);
	}

	@Override
	public long skip(long count) throws IOException {
		// Skipped bytes count as progress just like bytes read.
		long result = m_Stream.skip(count);
		if (result >= 0) {
			raiseCounter(result);
		}
		return result;
	}

}
