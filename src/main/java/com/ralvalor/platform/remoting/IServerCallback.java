package com.ralvalor.platform.remoting;

import com.ralvalor.platform.remoting.protocol.ProtocolData;

/**
 * Server-side handler. callWithResponse serves sync and async requests and its result is returned
 * to the client; callWithoutResponse serves oneway requests.
 */
public interface IServerCallback {
    /**
     * 同步/异步调用，需要返回值<br/>
     * 回调服务类实现该方法，用于处理请求数据<br/>
     * @param requestMessage 请求数据
     * @return 返回结果
     */
    ProtocolData callWithResponse(ProtocolData requestMessage);

    /**
     * 单向调用，无需返回值<br/>
     * 回调服务类实现对应方法，用于处理请求数据<br/>
     * @param requestMessage 请求数据
     */
    void callWithoutResponse(ProtocolData requestMessage);
}
