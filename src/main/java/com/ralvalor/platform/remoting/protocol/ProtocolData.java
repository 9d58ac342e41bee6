/*
 * Holds one protocol message and converts it to and from a length-prefixed binary frame.
 * createRequest stamps an opaque from a shared counter and serializes the body; createResponse
 * reuses the request's opaque and serialization so replies can be matched. decode keeps the body
 * as raw bytes until getBody deserializes it with the recorded serialization.
 */
package com.ralvalor.platform.remoting.protocol;

import com.ralvalor.platform.remoting.serialize.Serialization;
import com.ralvalor.platform.remoting.serialize.SerializationFacade;
import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 协议数据类
 */
public class ProtocolData {

    /**
     * Bytes between the length field and the body: oneway flag 1, opaque 4, serialization 1; the
     * length field itself is excluded.
     */
    private static final int HEAD_LENGTH = 6; // 标识（1字节）+序列化类型（1字节）+请求序号（4字节）

    /**
     * Shared by all requests in the JVM and starts at 1; past Integer.MAX_VALUE the int wraps to
     * negative values.
     */
    private static AtomicInteger requestId = new AtomicInteger(1);

    // 请求的标识序号
    private int opaque;

    // 是否单向请求（无需返回）
    private boolean oneway = false;

    // 序列化类型（1字节）
    private Serialization serialization;

    // 数据内容
    private byte[] body;

    /**
     * 创建请求
     */
    public static ProtocolData createRequest(Serialization serialization, Object bodyData) throws SerializeException {
        ProtocolData request = new ProtocolData();
        request.opaque = requestId.getAndIncrement();
        request.serialization = serialization;
        request.body = SerializationFacade.serialize(serialization, bodyData);
        return request;
    }

    /**
     * 创建响应
     */
    public static ProtocolData createResponse(ProtocolData request, Object bodyData) throws SerializeException {
        ProtocolData response = new ProtocolData();
        // The copied opaque pairs this response with its pending request; the oneway flag stays
        // false.
        response.opaque = request.opaque;
        response.serialization = request.serialization;
        response.body = SerializationFacade.serialize(request.serialization, bodyData);
        return response;
    }

    /**
     * 返回请求的opaque，设置响应的opaque
     * @return 请求的opaque值
     */
    public int getOpaque() {
        return opaque;
    }

    /**
     * 设置响应的opaque
     * @param opaque 请求的opaque值
     */
    public void setOpaque(int opaque) {
        this.opaque = opaque;
    }

    /**
     * 返回是否为单向通讯
     */
    public boolean isOneway() {
        return oneway;
    }

    /**
     * 编码解码逻辑
     * |       4       |        1         |    4    |       1      |        |
     * |----------------------------------|---------|--------------|        |
     * |  协议数据总长  |  是否单向 0/1    | opaque  |  序列化方式   |  数据   |
     */

    public static ProtocolData decode(ByteBuffer byteBuffer) {
        // Reads fields in encode's order and advances the buffer by exactly one frame, so
        // back-to-back frames decode in turn; an unknown serialization byte throws
        // IllegalArgumentException.
        ProtocolData data = new ProtocolData();

        // 总长度
        int length = byteBuffer.getInt();

        // 是否单向 0/1
        data.oneway = (byteBuffer.get() == 1);

        // opaque
        data.opaque = byteBuffer.getInt();

        // 序列化方式
        data.serialization = Serialization.valueOf(byteBuffer.get());

        // 数据体部分的长度
        int contentLength = (length - HEAD_LENGTH);
        byte[] content = null;
        // A length of exactly 6 means no body, so body stays null, matching encode's output for a
        // null body.
        if (contentLength > 0) {
            // Catches a truncated frame, e.g. length 16 declares 10 body bytes but only 7 remain.
            if (contentLength > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            // 数据内容
            content = new byte[contentLength];
            byteBuffer.get(content);
        }
        data.body = content;

        return data;
    }

    public static ProtocolData decode(byte[] dataArray) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(dataArray);
        return decode(byteBuffer);
    }

    private ProtocolData() {
    }

    public <T> T getBody(Class<T> clazz) throws SerializeException {
        return SerializationFacade.deserialize(serialization, body, clazz);
    }

    public void makeOneway() {
        this.oneway = true;
    }

    public ByteBuffer encode() {
        // 长度 = 固定长度 + 数据长度
        int length = HEAD_LENGTH;
        if (null != body) {
            length += body.length;
        }

        // The extra 4 bytes hold the length field itself; e.g. a 10-byte body gives length 16 and
        // a 20-byte buffer.
        ByteBuffer result = ByteBuffer.allocate(4 + length);

        // 总长度
        result.putInt(length);

        // 是否是单向
        result.put((byte) (isOneway() ? 1 : 0));

        // opaque
        result.putInt(opaque);

        // 序列化方式
        result.put((byte)serialization.ordinal());

        // 对象数据
        if (null != body) {
            result.put(body);
        }

        // Sets position 0 and limit to the bytes written so the buffer is ready to read.
        result.flip();

        return result;
    }

}
