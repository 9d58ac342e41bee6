/*
 * Checked base exception for the remoting layer, so callers can catch its subclasses with one
 * clause.
 */
package com.ralvalor.platform.remoting.exception;

/**
 * 通讯异常基类
 */
public class RemotingException extends Exception {
    private static final long serialVersionUID = 1L;

    public RemotingException(String message) {
        super(message);
    }

    public RemotingException(String message, Throwable cause) {
        super(message, cause);
    }
}
