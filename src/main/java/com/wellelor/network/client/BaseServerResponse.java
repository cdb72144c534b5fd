/*
 * Envelope Gson fills from each server reply; ResponseCallback treats State 1 as success and
 * converts Data.
 */
package com.wellelor.network.client;

import java.io.Serializable;

/**
 * <p>
 * 服务器返回的通用响应实体类
 *
 */

public class BaseServerResponse implements Serializable {

    public static final long serialVersionUID = 2561159070460523099L;

    public int State;
    public String Msg;
    public Object Data;
}
