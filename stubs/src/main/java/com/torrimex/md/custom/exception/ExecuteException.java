/*
 * Stand-in for the Designer's ExecuteException: the failure of an action (IExecute).
 */
package com.torrimex.md.custom.exception;

public class ExecuteException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExecuteException(Throwable cause) {
        super(cause);
    }

    public ExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
