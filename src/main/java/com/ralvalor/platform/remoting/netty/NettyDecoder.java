/*
 * Splits the inbound byte stream into frames and turns each frame into ProtocolData. A 4-byte
 * length field leads each frame, its value counting the bytes after it, and the field stays in the
 * frame for decode to read. initializer builds the pipeline that both the client and the server
 * use.
 */
package com.ralvalor.platform.remoting.netty;

import com.ralvalor.platform.remoting.protocol.ProtocolData;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.util.function.BiConsumer;

/**
 * 协议数据解码器<br/>
 * 按4字节的总长度拆帧，保留长度字段交给ProtocolData.decode读取
 */
public class NettyDecoder extends LengthFieldBasedFrameDecoder {

    public NettyDecoder() {
        // The arguments are maximum frame Integer.MAX_VALUE, length field at offset 0, and a
        // 4-byte field, with no adjustment or stripping. For example, a field value of 10 yields a
        // 14-byte frame.
        super(Integer.MAX_VALUE, 0, 4);
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        // Null means there are not yet enough bytes for a whole frame; Netty calls decode again
        // when more bytes arrive.
        if (null == frame) {
            return null;
        }
        try {
            // Decoding runs to the end before finally releases the frame, and the release happens
            // whether decode returns or throws.
            return ProtocolData.decode(frame.nioBuffer());
        } finally {
            frame.release();
        }
    }

    /**
     * 连接初始化：编解码器，再由handler处理收到的数据
     */
    static ChannelInitializer<SocketChannel> initializer(BiConsumer<ChannelHandlerContext, ProtocolData> handler) {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                // The encoder handles outbound data, while inbound data passes through the decoder
                // and then the handler. Each channel gets new instances because the frame decoder
                // keeps per-connection state.
                ch.pipeline().addLast(new NettyEncoder(), new NettyDecoder(), new SimpleChannelInboundHandler<ProtocolData>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, ProtocolData data) {
                        handler.accept(ctx, data);
                    }
                });
            }
        };
    }
}
