/*
 * Holds the common State/Data/Msg envelope of a JSON reply, filled by BaseHttpParser. State stays
 * false and Data and Msg stay null when the reply lacks those keys.
 */
package com.wellelor.user.bean;

public class BaseHttpResponse implements SerializableBean {
    /**
     * "State" : true,
     * "Data" : "",
     * "Msg" : ""
     */

    private boolean State;
    private String Data;
    private String Msg;

    public boolean isState() {
        return State;
    }

    public void setState(boolean state) {
        this.State = state;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        this.Msg = msg;
    }

}
