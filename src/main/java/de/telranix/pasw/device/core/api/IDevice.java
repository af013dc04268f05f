package de.telranix.pasw.device.core.api;

/**
 * A device of the larger program. Here it only serves as the key under which
 * {@link de.telranix.pasw.tasks.Task} registers the task running for it.
 */
public interface IDevice {
}
