/*
 * Checks the static registry that maps an IDevice to the Task last created for it, and the task
 * type that the four-argument constructor records.
 */
package de.telranix.pasw.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.telranix.pasw.device.core.api.IDevice;

import org.junit.Test;

public class TaskDeviceRegistryTest {

    @Test
    public void aDeviceTaskIsRegisteredWithItsType() {
        // Each test uses fresh anonymous devices, so entries left in the static registry by other
        // tests are never matched.
        IDevice device = new IDevice() { };
        Task task = new Task("Read", null, device, ETaskType.READ_STORAGE);
        assertEquals(ETaskType.READ_STORAGE, task.getTaskType());
        assertSame(task, Task.getTaskForDevice(device));
        assertSame(task, Task.getTasks().get(device));
    }

    @Test
    public void aLaterTaskForTheSameDeviceReplacesTheEarlier() {
        IDevice device = new IDevice() { };
        Task first = new Task("Read", null, device, ETaskType.READ_STORAGE);
        Task second = new Task("Upgrade", null, device, ETaskType.UPGRADE_FIRMWARE);
        assertSame(second, Task.getTaskForDevice(device));
        // The replaced task keeps its own type; only the registry entry moves to the second task.
        assertEquals(ETaskType.READ_STORAGE, first.getTaskType());
        // A device that no task was created for yields null.
        assertNull(Task.getTaskForDevice(new IDevice() { }));
    }

    @Test
    public void aTaskWithoutDeviceHasNoType() {
        assertNull(new Task("Wait", null).getTaskType());
    }
}
