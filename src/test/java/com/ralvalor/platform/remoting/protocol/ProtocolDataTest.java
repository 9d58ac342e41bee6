/*
 * Checks ProtocolData framing and serialization. Every Serialization value must round-trip a
 * String and a Map through encode and decode. A frame one byte short must fail to decode, an
 * out-of-range serialization code must be rejected, and library errors must reach callers as
 * SerializeException.
 */
package com.ralvalor.platform.remoting.protocol;

import com.ralvalor.platform.remoting.serialize.Serialization;
import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

import org.junit.Test;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import static org.junit.Assert.*;

public class ProtocolDataTest {

    @Test
    public void bodyRoundTripsThroughFrameWithEachSerialization() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        // The value 3 must come back as an Integer for the map equality below to hold.
        map.put("count", 3);
        for (Serialization serialization : Serialization.values()) {
            for (Object body : new Object[] {"hello", map}) {
                ProtocolData decoded = ProtocolData.decode(ProtocolData.createRequest(serialization, body).encode());
                // getBody is given the runtime class, which is HashMap for the map body.
                assertEquals(body, decoded.getBody(body.getClass()));
            }
        }
    }

    @Test(expected = BufferUnderflowException.class)
    public void decodeOfShortFrameFails() throws Exception {
        ByteBuffer frame = ProtocolData.createRequest(Serialization.JSON, "hello").encode();
        // Dropping the last byte makes decode read past the buffer limit.
        frame.limit(frame.limit() - 1);
        ProtocolData.decode(frame);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSerializationCodeFails() {
        // The test relies on values().length not being the code of any constant.
        Serialization.valueOf(Serialization.values().length);
    }

    @Test
    public void libraryErrorIsWrapped() {
        for (Serialization serialization : Serialization.values()) {
            try {
                ProtocolData.createRequest(serialization, new Object() { }); // 非Json bean，未实现Serializable
                // Passing the constant's name to fail shows which serialization did not throw.
                fail(serialization.name());
            } catch (SerializeException expected) {
            }
        }
    }
}
