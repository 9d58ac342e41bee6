package com.ralvalor.platform.remoting;

import com.ralvalor.platform.remoting.exception.RemotingConnectException;
import com.ralvalor.platform.remoting.exception.RemotingSendRequestException;
import com.ralvalor.platform.remoting.exception.RemotingTimeoutException;
import com.ralvalor.platform.remoting.exception.RemotingTooMuchRequestException;
import com.ralvalor.platform.remoting.protocol.ProtocolData;

/**
 * Client side of the remoting layer, offering three send modes: sync waits for a reply, async
 * hands the reply to a callback, and oneway expects none. Each call names its target by address
 * and port, so no connection state is held by the caller. The timeout is in milliseconds.
 * InterruptedException is declared on all three because each may block on the send or on the
 * reply.
 */
public interface IClient {

    // ====================================================================
    //  同步通讯
    // ====================================================================

    /**
     * 同步发送数据到远端服务器，并等待返回
     * @param address 远端服务器IP
     * @param port 远端服务器端口号
     * @param request 请求数据
     * @param timeoutMillis 超时时间（毫秒）
     * @return 返回的响应数据
     * @throws RemotingSendRequestException
     * @throws RemotingTimeoutException
     * @throws RemotingConnectException
     */
    ProtocolData sendForSync(String address, int port, ProtocolData request, long timeoutMillis)
            throws RemotingSendRequestException, RemotingTimeoutException, RemotingConnectException, InterruptedException;


    // ====================================================================
    //  异步通讯
    // ====================================================================

    /**
     * 异步发送数据到远端服务器，不阻塞，并通过回调类处理异步请求返回的结果
     * @param address 远端服务器IP
     * @param port 远端服务器端口号
     * @param request 请求数据
     * @param timeoutMillis 超时时间（毫秒）
     * @param callback 回调处理类
     * @throws RemotingSendRequestException
     * @throws RemotingTimeoutException
     * @throws RemotingConnectException
     * @throws RemotingTooMuchRequestException
     */
    void sendForAsync(String address, int port, ProtocolData request, long timeoutMillis, IClientCallback callback)
            throws RemotingSendRequestException, RemotingTimeoutException, RemotingConnectException,
            RemotingTooMuchRequestException, InterruptedException;


    // ====================================================================
    //  单向通讯
    // ====================================================================

    /**
     * 异步发送数据到远端服务器，不阻塞
     * @param address 远端服务器IP
     * @param port 远端服务器端口号
     * @param request 请求数据
     * @param timeoutMillis 超时时间（毫秒）
     * @throws RemotingSendRequestException
     * @throws RemotingTimeoutException
     * @throws RemotingConnectException
     * @throws RemotingTooMuchRequestException
     */
    void sendForOneway(String address, int port, ProtocolData request, long timeoutMillis)
            throws RemotingSendRequestException, RemotingTimeoutException, RemotingConnectException,
            RemotingTooMuchRequestException, InterruptedException;
}
