/*
 * Callback that receives the ResponseFuture of a completed asynchronous request.
 */
package com.ralvalor.platform.remoting;

import com.ralvalor.platform.remoting.common.ResponseFuture;

public interface IClientCallback {
    void operationComplete(ResponseFuture responseFuture);
}
