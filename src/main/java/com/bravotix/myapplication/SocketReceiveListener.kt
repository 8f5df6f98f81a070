/*
 * Callback that receives incoming message data as a String.
 */
package com.bravotix.myapplication

interface SocketReceiveListener {
    /**
     * 收到消息
     */
    fun onReceive(data: String)
}
