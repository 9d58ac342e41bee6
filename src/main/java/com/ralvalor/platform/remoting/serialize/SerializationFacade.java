/*
 * Static entry points that take the ISerialization returned by getSerialization for the given
 * value and delegate to it. Failures come back as that implementation's SerializeException.
 */
package com.ralvalor.platform.remoting.serialize;

import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

/**
 * 序列化入口，按序列化方式交给对应的实现类
 */
public final class SerializationFacade {

    public static byte[] serialize(Serialization serialization, Object object) throws SerializeException {
        return serialization.getSerialization().serialize(object);
    }

    public static <T> T deserialize(Serialization serialization, byte[] byteArray, Class<T> clazz)
            throws SerializeException {
        return serialization.getSerialization().deserialize(byteArray, clazz);
    }
}
