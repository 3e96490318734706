package com.fenrorex.universal.push

interface PushListener {
    fun onConnected()

    fun onDisconnected()
    /**
     * 解除用户绑定
     *
     * @param state   解除绑定结果
     * @param account 用户账号，用户唯一标识
     */
    fun onUnbind(state: Boolean, account: String?)

    /**
     * 踢人通知
     *
     * @param devid   用户设备标识
     * @param account 用户账号，用户唯一标识
     */
    fun onKickUser(devid: String?, account: String?)

    /**
     * 绑定用户
     *
     * @param state   绑定结果
     * @param account 用户账号，用户唯一标识
     */
    fun onBind(state: Boolean, account: String?)

    /**
     * 握手成功响应
     */
    fun onHandshakeOk(heartbeat: Int)

    /**
     * 接收到服务器消息推送
     *
     * @param sessionId 会话唯一标识
     * @param content   服务器数据推送内容，可为空
     */
    fun onRecievePush(sessionId: Int, content: ByteArray?)

    /**
     * 接收到服务器的命令数据
     *
     * @param command   命令 (Constant.PUSH_COMMAND_*)
     * @param sessionId 会话唯一标识
     * @param content   数据内容，可为空
     */
    fun onRecievePush(command: Int, sessionId: Int, content: ByteArray?)

    /**
     * Same as onRecievePush but for binary pushes from the client; content may be null.
     */
    fun onRecieveBinary(sessionId: Int, content: ByteArray?)

    /**
     * 接收到服务器ACK
     *
     * @param sessionId 会话唯一标识
     */
    fun onAck(sessionId: Int)
}
