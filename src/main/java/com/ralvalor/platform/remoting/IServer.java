/*
 * Server lifecycle contract: start it, shut it down, query running state.
 */
package com.ralvalor.platform.remoting;

public interface IServer {
    /** 启动服务*/
    void start() throws InterruptedException;

    /** 关闭服务*/
    boolean shutdown();

    /** 获取服务运行状态*/
    boolean isRunning();
}
