/*
 * Running it sets a volatile flag once, so other threads polling isCanceled see the cancellation.
 */
package de.telranix.pasw.tasks.util;

public class DefaultCancelRunner implements Runnable {
	private volatile boolean m_Canceled = false;

	@Override
	public void run() {
		m_Canceled = true;
	}
	
	public boolean isCanceled() {
		return m_Canceled;
	}
}
