/*
 * Checked wrapper for a failure raised by a serialization library; it keeps the original as the
 * cause.
 */
package com.ralvalor.platform.remoting.serialize.exception;

/**
 * 序列化异常类
 */
public class SerializeException extends Exception {
    private static final long serialVersionUID = 1L;

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
