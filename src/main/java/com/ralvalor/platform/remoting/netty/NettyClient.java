/*
 * Sends protocol data over Netty in three modes. Sync blocks on a ResponseFuture, async completes
 * through a callback or a scheduled timeout, and oneway writes without registering anything. Each
 * host:port has one cached channel, opened on first use under a lock. Sync and async requests are
 * registered in responseTable by opaque; the inbound handler, a write failure and the async
 * timeout all call complete, and whichever removes the entry first completes it. Semaphores cap
 * concurrent async and oneway requests, and their permits come back on completion or when the
 * write finishes.
 */
package com.ralvalor.platform.remoting.netty;

import com.ralvalor.platform.remoting.IClient;
import com.ralvalor.platform.remoting.IClientCallback;
import com.ralvalor.platform.remoting.common.ResponseFuture;
import com.ralvalor.platform.remoting.exception.RemotingConnectException;
import com.ralvalor.platform.remoting.exception.RemotingSendRequestException;
import com.ralvalor.platform.remoting.exception.RemotingTimeoutException;
import com.ralvalor.platform.remoting.exception.RemotingTooMuchRequestException;
import com.ralvalor.platform.remoting.protocol.ProtocolData;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Netty客户端<br/>
 * 每个地址一条连接，首次使用时建立；响应按opaque对应到请求
 */
public class NettyClient implements IClient {

    // 同时进行的异步/单向请求数上限
    private final Semaphore semaphoreAsync;
    private final Semaphore semaphoreOneway;

    /**
     * One NIO event loop group serves every connection and also runs the async timeout tasks.
     */
    private final EventLoopGroup group = new NioEventLoopGroup();

    private final Bootstrap bootstrap;

    // 地址:端口 -> 连接
    private final Map<String, Channel> channelTable = new HashMap<>();

    // opaque -> 等待响应的请求
    private final Map<Integer, ResponseFuture> responseTable = new ConcurrentHashMap<>();

    public NettyClient(int permitsAsync, int permitsOneway) {
        this.semaphoreAsync = new Semaphore(permitsAsync);
        this.semaphoreOneway = new Semaphore(permitsOneway);
        // Each decoded response goes to complete by its opaque. A response whose opaque is no
        // longer registered, because it already timed out or failed, is dropped.
        this.bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(NettyDecoder.initializer((ctx, response) -> complete(response.getOpaque(), response)));
    }

    @Override
    public ProtocolData sendForSync(String address, int port, ProtocolData request, long timeoutMillis)
            throws RemotingSendRequestException, RemotingTimeoutException, RemotingConnectException, InterruptedException {
        // Sync requests take no permit, and the callback is null, so only the latch signals
        // completion.
        ResponseFuture responseFuture = send(getChannel(address, port, timeoutMillis), request, null);
        ProtocolData response = responseFuture.waitResponse(timeoutMillis);
        // Null means either a timeout or a write failure. The entry is removed here because on
        // timeout nothing else takes it out, and a late reply then finds no entry and is ignored.
        if (null == response) {
            responseTable.remove(request.getOpaque());
            // No recorded cause means the write went out and only the reply is late.
            if (responseFuture.isSendRequestOK()) {
                throw new RemotingTimeoutException("等待响应超时：" + address + ":" + port);
            }
            throw new RemotingSendRequestException("发送请求失败：" + address + ":" + port, responseFuture.getCause());
        }
        return response;
    }

    @Override
    public void sendForAsync(String address, int port, ProtocolData request, long timeoutMillis, IClientCallback callback)
            throws RemotingConnectException, RemotingTooMuchRequestException, InterruptedException {
        // The channel is obtained before the permit, so a failed connect holds no permit.
        Channel channel = getChannel(address, port, timeoutMillis);
        acquire(semaphoreAsync, timeoutMillis);
        // 完成时先归还许可，再执行调用方的回调
        send(channel, request, responseFuture -> {
            // Every completion path (reply, write failure or timeout) goes through
            // ResponseFuture.complete, so the permit is always returned exactly once.
            semaphoreAsync.release();
            callback.operationComplete(responseFuture);
        });
        // 超时仍未响应，以null完成
        channel.eventLoop().schedule(() -> complete(request.getOpaque(), null), timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void sendForOneway(String address, int port, ProtocolData request, long timeoutMillis)
            throws RemotingConnectException, RemotingTooMuchRequestException, InterruptedException {
        // The oneway flag tells NettyServer not to reply, and nothing is registered in
        // responseTable.
        request.makeOneway();
        Channel channel = getChannel(address, port, timeoutMillis);
        acquire(semaphoreOneway, timeoutMillis);
        // The permit is returned when the write finishes, whether it succeeded or failed.
        channel.writeAndFlush(request).addListener(future -> semaphoreOneway.release());
    }

    /** 关闭所有连接和线程 */
    public void shutdown() {
        // The group stops with no quiet period and at most one second of waiting, which closes its
        // channels.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private void acquire(Semaphore semaphore, long timeoutMillis)
            throws RemotingTooMuchRequestException, InterruptedException {
        // The request timeout also bounds the wait for a permit. An async call can therefore wait
        // up to that long here, then run a full timeout again for the reply.
        if (!semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new RemotingTooMuchRequestException("请求过多：" + timeoutMillis + "ms内未取得许可");
        }
    }

    /** 登记请求并写出，写出失败时以null完成 */
    private ResponseFuture send(Channel channel, ProtocolData request, IClientCallback callback) {
        final int opaque = request.getOpaque();
        ResponseFuture responseFuture = new ResponseFuture(opaque, callback);
        // The future is registered before the write, so a fast reply or a write failure always
        // finds the entry.
        responseTable.put(opaque, responseFuture);
        channel.writeAndFlush(request).addListener(future -> {
            // Only failures are handled here; a successful write waits for the reply or the
            // timeout.
            if (!future.isSuccess()) {
                // The cause is set before completing, so isSendRequestOK is already false when a
                // waiter wakes.
                responseFuture.setCause(future.cause());
                complete(opaque, null);
            }
        });
        return responseFuture;
    }

    /** 先从表中移除者完成，每个请求只完成一次 */
    private void complete(int opaque, ProtocolData response) {
        // remove on a ConcurrentHashMap is atomic. When a reply, a write failure and a timeout
        // race for one opaque, only one of them gets the future.
        ResponseFuture responseFuture = responseTable.remove(opaque);
        if (null != responseFuture) {
            responseFuture.complete(response);
        }
    }

    private Channel getChannel(String address, int port, long timeoutMillis)
            throws RemotingConnectException, InterruptedException {
        String key = address + ":" + port;
        // The whole lookup and connect runs under the table lock. Concurrent callers for one key
        // therefore open a single channel, but a slow connect also blocks callers for other
        // addresses.
        synchronized (channelTable) {
            Channel channel = channelTable.get(key);
            // An inactive cached channel is replaced by a new connection, and its entry is
            // overwritten below.
            if (null != channel && channel.isActive()) {
                return channel;
            }
            ChannelFuture future = bootstrap.connect(address, port);
            // This fails when the connect does not finish within the timeout or finishes
            // unsuccessfully. In the timeout case future.cause() can be null.
            if (!future.await(timeoutMillis) || !future.isSuccess()) {
                // The channel is closed so that a connect still pending after the timeout does not
                // leave a socket open.
                future.channel().close();
                throw new RemotingConnectException("连接失败：" + key, future.cause());
            }
            channelTable.put(key, future.channel());
            return future.channel();
        }
    }
}
