/*
 * Marks where a template comes from: added by the user or received from the server.
 */
package ru.zenrenix.www.Storage.DriverMessage;

public enum TemplateType {
    User,
    System;
}
