package com.ralvalor.platform.remoting.serialize;

import com.ralvalor.platform.remoting.serialize.exception.SerializeException;

/**
 * 序列化接口<br/>
 * 实现此接口以增加序列化方式<br/>
 * 注：序列化方式枚举类{@link com.ralvalor.platform.remoting.serialize.Serialization}<br/>
 */
public interface ISerialization {
    /**
     * 序列化<br>
     *
     * @param object 待序列化的对象
     * @return 序列化后的字节数组
     * @throws SerializeException
     */
    byte[] serialize(Object object) throws SerializeException;


    /**
     * 反序列化<br>
     *
     * @param byteArray 被序列化字节数组
     * @param clazz     反序列化的目标类型
     * @return 反序列化后的对象
     * @throws SerializeException
     */
    <T> T deserialize(byte[] byteArray, Class<T> clazz) throws SerializeException;
}
