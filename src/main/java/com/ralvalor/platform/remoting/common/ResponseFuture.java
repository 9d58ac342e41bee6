/*
 * Holds the outcome of one request. A thread can block in waitResponse until complete opens the
 * one-count latch, and complete also passes the future to the callback when one was given. The
 * response and the send-failure cause are volatile, so a caller thread sees what a network thread
 * set.
 */
package com.ralvalor.platform.remoting.common;

import com.ralvalor.platform.remoting.IClientCallback;
import com.ralvalor.platform.remoting.protocol.ProtocolData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 一次请求的结果
 */
public class ResponseFuture {

    private final int opaque;

    // 回调处理类（同步请求为null）
    private final IClientCallback callback;

    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    private volatile ProtocolData response;

    private volatile Throwable cause;

    public ResponseFuture(int opaque, IClientCallback callback) {
        this.opaque = opaque;
        this.callback = callback;
    }

    /** 等待响应，超时返回null */
    public ProtocolData waitResponse(long timeoutMillis) throws InterruptedException {
        // The await result is ignored: on timeout the response is still null, and callers read
        // null as no reply.
        countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        return response;
    }

    /** 完成请求并执行回调（只调用一次），无响应时response为null */
    public void complete(ProtocolData response) {
        // The response is stored before the latch opens, so a woken waiter reads it. A null here
        // still opens the latch.
        this.response = response;
        countDownLatch.countDown();
        if (null != callback) {
            callback.operationComplete(this);
        }
    }

    public int getOpaque() {
        return opaque;
    }

    public ProtocolData getResponse() {
        return response;
    }

    /** 请求是否已发送（未发送失败） */
    public boolean isSendRequestOK() {
        // This stays true until setCause stores a non-null cause, which lets a waiter tell a write
        // failure from a late reply.
        return null == cause;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }
}
