/*
 * Checked exception thrown when no connection to an address and port can be opened; it keeps the
 * underlying cause.
 */
package com.ralvalor.platform.remoting.exception;

/**
 * 连接远端服务器失败异常类
 */
public class RemotingConnectException extends RemotingException {
    private static final long serialVersionUID = 1L;

    public RemotingConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
