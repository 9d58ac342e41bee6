/*
 * Remoting exception that carries only a message; IClient declares it on its asynchronous and
 * oneway send methods.
 */
package com.ralvalor.platform.remoting.exception;

/**
 * 请求过多异常类<br/>
 * 异步请求通讯的异常处理
 */
public class RemotingTooMuchRequestException extends RemotingException {
    private static final long serialVersionUID = 4326919581254519654L;

    public RemotingTooMuchRequestException(String message) {
        super(message);
    }
}
