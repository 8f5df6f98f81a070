/*
 * Callbacks for a connection attempt: a connected flag, or a nullable error.
 */
package com.bravotix.myapplication

interface SocketConnectListener {
    /**
     * 成功打开
     */
    fun onResponse(isConnected: Boolean);

    /**
     * 连接失败的情况下
     */
    fun onFail(error: String?);
}
