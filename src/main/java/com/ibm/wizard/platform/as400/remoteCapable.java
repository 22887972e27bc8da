package com.ibm.wizard.platform.as400;

/**
 * Marks the product actions that can install onto an AS/400 reached from another machine.
 */
public interface remoteCapable {
}
