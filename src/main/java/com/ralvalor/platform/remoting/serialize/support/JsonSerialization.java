/*
 * Converts objects to and from JSON bytes with one Jackson ObjectMapper, wrapping Jackson's
 * IOExceptions in SerializeException.
 */
package com.ralvalor.platform.remoting.serialize.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.platform.remoting.serialize.ISerialization;
import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

import java.io.IOException;

/**
 * Json序列化（Jackson）
 */
public class JsonSerialization implements ISerialization {

    /**
     * An ObjectMapper is thread-safe once configured, so this single instance serves every call.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public byte[] serialize(Object object) throws SerializeException {
        try {
            return objectMapper.writeValueAsBytes(object);
        } catch (IOException e) {
            throw new SerializeException(e);
        }
    }

    @Override
    public <T> T deserialize(byte[] byteArray, Class<T> clazz) throws SerializeException {
        try {
            // The target class drives binding. For a Map target, values take Jackson's default
            // types; for example, the JSON number 3 comes back as an Integer.
            return objectMapper.readValue(byteArray, clazz);
        } catch (IOException e) {
            throw new SerializeException(e);
        }
    }
}
