/*
 * Writes each outbound ProtocolData as the bytes of its encode() buffer, which NettyDecoder on the
 * other side reads back as one frame.
 */
package com.ralvalor.platform.remoting.netty;

import com.ralvalor.platform.remoting.protocol.ProtocolData;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 协议数据编码器
 */
public class NettyEncoder extends MessageToByteEncoder<ProtocolData> {

    @Override
    protected void encode(ChannelHandlerContext ctx, ProtocolData data, ByteBuf out) {
        out.writeBytes(data.encode());
    }
}
