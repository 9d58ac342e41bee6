/*
 * Converts objects to and from Hessian 2 bytes through in-memory streams. Both IOException and
 * runtime errors from the library are wrapped in SerializeException, so callers handle one checked
 * type.
 */
package com.ralvalor.platform.remoting.serialize.support;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.ralvalor.platform.remoting.serialize.ISerialization;
import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Hessian 2序列化
 */
public class HessianSerialization implements ISerialization {

    @Override
    public byte[] serialize(Object object) throws SerializeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Hessian2Output output = new Hessian2Output(out);
        try {
            output.writeObject(object);
            // close flushes the Hessian output buffer into out before toByteArray reads it.
            output.close();
        } catch (IOException | RuntimeException e) {
            // 未实现Serializable时Hessian抛出IllegalStateException
            throw new SerializeException(e);
        }
        return out.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(byte[] byteArray, Class<T> clazz) throws SerializeException {
        Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(byteArray));
        try {
            // The cast is unchecked, so a stream holding another type is not rejected here; a
            // mismatch would surface only where the caller uses the result.
            return (T) input.readObject(clazz);
        } catch (IOException | RuntimeException e) {
            throw new SerializeException(e);
        }
    }
}
