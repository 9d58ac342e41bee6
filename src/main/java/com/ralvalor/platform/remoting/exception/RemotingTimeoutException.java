/*
 * Checked exception for a request that was written but got no reply before its timeout; it carries
 * no cause.
 */
package com.ralvalor.platform.remoting.exception;

/**
 * 等待响应超时异常类
 */
public class RemotingTimeoutException extends RemotingException {
    private static final long serialVersionUID = 1L;

    public RemotingTimeoutException(String message) {
        super(message);
    }
}
