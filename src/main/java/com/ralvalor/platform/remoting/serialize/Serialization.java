/*
 * Lists the body serialization formats, each backed by one ISerialization instance created by
 * reflection from a class name when the enum initializes; the ordinal is the byte ProtocolData
 * writes on the wire, and valueOf(int) maps it back.
 */
package com.ralvalor.platform.remoting.serialize;

import com.ralvalor.platform.remoting.serialize.support.HessianSerialization;
import com.ralvalor.platform.remoting.serialize.support.JsonSerialization;

import org.apache.commons.lang3.ClassUtils;

public enum Serialization {

    /** Json序列化方式*/
    JSON(JsonSerialization.class.getName()),

    /** Hessian序列化方式*/
    HESSIAN(HessianSerialization.class.getName()),
    /**
     * Constant order fixes the wire ordinals, JSON 0 and HESSIAN 1, so reordering changes what
     * peers decode.
     */
    ;


    private ISerialization serialization;

    /**
     * Any failure is rethrown as RuntimeException during enum initialization, so first use of the
     * enum fails with ExceptionInInitializerError.
     */
    Serialization(String className) {
        // 通过类加载器动态加载序列化方式实现类
        try {
            Class<?> clazz = ClassUtils.getClass(className);
            if (clazz.isInterface()) {
                throw new RuntimeException(String.format("序列化方式\"%s\"初始化失败：接口不能实例化", className));
            }
            if (ClassUtils.isAssignable(clazz, ISerialization.class)) {
                this.serialization = (ISerialization)clazz.newInstance();
            } else {
                throw new RuntimeException(String.format("序列化方式\"%s\"初始化失败：未实现接口%s",
                        className, ISerialization.class));
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 返回序列化的实例
     */
    public ISerialization getSerialization() {
        return serialization;
    }

    /**
     * 返回指定ordinal值的枚举类实例
     * @return 枚举类实例
     */
    public static Serialization valueOf(int ordinal) throws IllegalArgumentException {
        // Out-of-range input, such as a decoded byte of 2, throws here.
        if(ordinal < 0 || ordinal >= Serialization.values().length) {
            throw new IllegalArgumentException(String.format("传入参数有误：ordinal的值为 0 < ordinal < %d", Serialization.values().length));
        }

        for(Serialization serialization: Serialization.values()) {
            if(serialization.ordinal() == ordinal) {
                return serialization;
            }
        }

        return null;
    }

}
