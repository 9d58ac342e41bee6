/*
 * Starts one NettyServer that echoes "echo:" plus the body and records oneway requests. It also
 * creates a NettyClient with one async permit and one oneway permit, and a plain ServerSocket that
 * accepts connections but never reads or replies. Static queues carry results from Netty threads
 * to the test thread. All tests share the client and its permits, so a test that leaves an async
 * request pending would block the next async send until that request times out; the timeout test
 * therefore waits for its request to complete before sending again.
 */
package com.ralvalor.platform.remoting.netty;

import com.ralvalor.platform.remoting.IServerCallback;
import com.ralvalor.platform.remoting.common.ResponseFuture;
import com.ralvalor.platform.remoting.exception.RemotingConnectException;
import com.ralvalor.platform.remoting.exception.RemotingTimeoutException;
import com.ralvalor.platform.remoting.exception.RemotingTooMuchRequestException;
import com.ralvalor.platform.remoting.protocol.ProtocolData;
import com.ralvalor.platform.remoting.serialize.Serialization;
import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * 异步、单向许可各1个；silent只接受连接，从不响应
 */
public class NettyTest {

    private static final String HOST = "127.0.0.1";
    /**
     * Filled on the server's event loop by callWithoutResponse.
     */
    private static final BlockingQueue<ProtocolData> onewayRequests = new LinkedBlockingQueue<>();
    /**
     * Filled by async callbacks with each completed future.
     */
    private static final BlockingQueue<ResponseFuture> completed = new LinkedBlockingQueue<>();
    private static NettyServer server;
    private static NettyClient client;
    private static ServerSocket silent;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        // The ephemeral port is bound and then released, so the server can bind that number.
        port = freePort();
        server = new NettyServer(port, new IServerCallback() {
            @Override
            public ProtocolData callWithResponse(ProtocolData request) {
                try {
                    return ProtocolData.createResponse(request, "echo:" + request.getBody(String.class));
                } catch (SerializeException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void callWithoutResponse(ProtocolData request) {
                onewayRequests.add(request);
            }
        });
        server.start();
        client = new NettyClient(1, 1);
        // Port 0 picks a free port. The OS completes connections into the backlog even though
        // accept is never called, so connects succeed but nothing replies.
        silent = new ServerSocket(0);
    }

    @AfterClass
    public static void stop() throws Exception {
        client.shutdown();
        silent.close();
        // The result is true here only because the server was still running.
        assertTrue(server.shutdown());
        assertFalse(server.isRunning());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static ProtocolData request() throws Exception {
        return ProtocolData.createRequest(Serialization.JSON, "hi");
    }

    private static Object completedBody() throws Exception {
        // poll returns null after 5 seconds, so a missing completion fails the test with a
        // NullPointerException instead of hanging it.
        ProtocolData response = completed.poll(5, TimeUnit.SECONDS).getResponse();
        return null == response ? null : response.getBody(String.class);
    }

    @Test
    public void serverRunsOnlyOnceStarted() {
        // A server that was never started has no channel, so shutdown returns false.
        assertFalse(new NettyServer(port, null).shutdown());
        assertTrue(server.isRunning());
    }

    @Test
    public void syncGetsReply() throws Exception {
        assertEquals("echo:hi", client.sendForSync(HOST, port, request(), 5000).getBody(String.class));
    }

    @Test
    public void asyncReplyReachesCallback() throws Exception {
        client.sendForAsync(HOST, port, request(), 5000, completed::add);
        assertEquals("echo:hi", completedBody());
    }

    @Test
    public void onewayReachesCallWithoutResponse() throws Exception {
        client.sendForOneway(HOST, port, request(), 5000);
        // The received request still carries the oneway flag set by sendForOneway.
        assertTrue(onewayRequests.poll(5, TimeUnit.SECONDS).isOneway());
    }

    @Test(expected = RemotingTimeoutException.class)
    public void syncWithoutReplyInTimeFails() throws Exception {
        // The connect and the write both succeed, but no reply arrives within 100 ms. The cause
        // stays null, so the timeout exception is chosen.
        client.sendForSync(HOST, silent.getLocalPort(), request(), 100);
    }

    @Test
    public void asyncWithoutReplyCompletesAfterTimeoutAndBeyondPermitsFails() throws Exception {
        // This takes the only async permit and holds it until the 300 ms timeout completes the
        // request.
        client.sendForAsync(HOST, silent.getLocalPort(), request(), 300, completed::add);
        try {
            // No permit is free, so tryAcquire waits 50 ms and fails. The connect still happens,
            // because getChannel runs before acquire.
            client.sendForAsync(HOST, port, request(), 50, completed::add);
            fail();
        } catch (RemotingTooMuchRequestException expected) {
        }
        // 超时后以无响应完成，并归还许可
        assertNull(completedBody());
        // The timeout completion released the permit before calling back, so this send gets it.
        client.sendForAsync(HOST, port, request(), 5000, completed::add);
        assertEquals("echo:hi", completedBody());
    }

    @Test(expected = RemotingConnectException.class)
    public void connectWhereNothingListensFails() throws Exception {
        // freePort returns a port that was just closed, so nothing listens there and the connect
        // fails.
        client.sendForSync(HOST, freePort(), request(), 1000);
    }
}
