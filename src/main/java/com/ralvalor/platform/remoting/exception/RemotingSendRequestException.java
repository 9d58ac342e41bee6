/*
 * Checked exception for a request whose write to the channel failed; its cause is the write
 * failure.
 */
package com.ralvalor.platform.remoting.exception;

/**
 * 发送请求失败异常类
 */
public class RemotingSendRequestException extends RemotingException {
    private static final long serialVersionUID = 1L;

    public RemotingSendRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
