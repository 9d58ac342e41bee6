/*
 * Listens on the given port and routes each decoded request to the callback. Oneway requests get
 * no reply; for the others, the callback's result is written back on the same connection. start
 * and shutdown are synchronized and share group and channel. A non-null channel marks a started
 * server, and shutdown clears it.
 */
package com.ralvalor.platform.remoting.netty;

import com.ralvalor.platform.remoting.IServer;
import com.ralvalor.platform.remoting.IServerCallback;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.concurrent.TimeUnit;

/**
 * Netty服务端<br/>
 * 单向请求交给callWithoutResponse；其余请求交给callWithResponse，并写回其结果
 */
public class NettyServer implements IServer {

    private final int port;

    private final IServerCallback callback;

    private EventLoopGroup group;

    private Channel channel;

    public NettyServer(int port, IServerCallback callback) {
        this.port = port;
        this.callback = callback;
    }

    @Override
    public synchronized void start() throws InterruptedException {
        group = new NioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(NettyDecoder.initializer((ctx, request) -> {
                    if (request.isOneway()) {
                        callback.callWithoutResponse(request);
                    } else {
                        // This runs on the event loop thread. If callWithResponse throws, nothing
                        // is written back.
                        ctx.writeAndFlush(callback.callWithResponse(request));
                    }
                }));
        // 绑定所有本地地址，绑定完成后返回
        channel = bootstrap.bind(port).sync().channel();
    }

    @Override
    public synchronized boolean shutdown() {
        // A server that was never started, or was already shut down, returns false.
        if (null == channel) {
            return false;
        }
        // This is read before the group stops, so the result tells whether the server was actually
        // serving at shutdown.
        boolean running = isRunning();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        channel = null;
        return running;
    }

    @Override
    public synchronized boolean isRunning() {
        return null != channel && channel.isActive();
    }
}
