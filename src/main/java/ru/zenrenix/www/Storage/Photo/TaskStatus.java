/*
 * Lifecycle states of a PhotoTask, from awaiting a photo to awaiting server confirmation.
 */
package ru.zenrenix.www.Storage.Photo;

import java.io.Serializable;

enum TaskStatus implements Serializable {
    WaitingExecution, Execution, Exception, WaitingSend, NeedSend, Sending, WaitingConfirm
}
