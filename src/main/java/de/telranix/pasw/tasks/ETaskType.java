package de.telranix.pasw.tasks;

/**
 * Represents the type of a device related task
 */
public enum ETaskType
{
        /**
         * Set only by the device constructor of Task; other tasks have no type.
         */
        READ_STORAGE,
        UPGRADE_FIRMWARE;

}
