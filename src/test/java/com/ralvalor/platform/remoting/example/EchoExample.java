/*
 * Runs a server on port 18600 that echoes a string body back, then sends one sync, one async and
 * one oneway request from a client on the same machine. The latch counts the async reply and the
 * oneway arrival, which both happen on other threads, so main waits on it before shutting down the
 * client and then the server.
 */
package com.ralvalor.platform.remoting.example;

import com.ralvalor.platform.remoting.IServerCallback;
import com.ralvalor.platform.remoting.netty.NettyClient;
import com.ralvalor.platform.remoting.netty.NettyServer;
import com.ralvalor.platform.remoting.protocol.ProtocolData;
import com.ralvalor.platform.remoting.serialize.Serialization;

import java.util.concurrent.CountDownLatch;

/**
 * 示例：本机启动服务端，客户端发送同步、异步和单向请求后关闭两端
 */
public class EchoExample {

    public static void main(String[] args) throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        NettyServer server = new NettyServer(18600, new IServerCallback() {
            @Override
            public ProtocolData callWithResponse(ProtocolData request) {
                try {
                    // Serialization errors are rethrown unchecked so they can leave the callback.
                    return ProtocolData.createResponse(request, "echo: " + body(request));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void callWithoutResponse(ProtocolData request) {
                System.out.println("server got oneway: " + body(request));
                done.countDown();
            }
        });
        server.start();
        NettyClient client = new NettyClient(16, 16);
        // The first call to this address opens the client's cached connection, and the later
        // requests reuse it.
        ProtocolData reply = client.sendForSync("127.0.0.1", 18600, ProtocolData.createRequest(Serialization.JSON, "sync hi"), 3000);
        System.out.println("sync reply: " + body(reply));
        // This request uses Hessian, since each request carries its own serialization. A timeout
        // would complete it with null, which prints as none.
        client.sendForAsync("127.0.0.1", 18600, ProtocolData.createRequest(Serialization.HESSIAN, "async hi"), 3000, future -> {
            System.out.println("async reply: " + body(future.getResponse()));
            done.countDown();
        });
        client.sendForOneway("127.0.0.1", 18600, ProtocolData.createRequest(Serialization.JSON, "oneway hi"), 3000);
        // The sync reply is not counted because sendForSync already returned it.
        done.await();
        client.shutdown();
        server.shutdown();
    }

    private static String body(ProtocolData data) {
        try {
            // Null stands for no response, as when an async request times out.
            return null == data ? "none" : data.getBody(String.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
