/*
 * Checked exception with an optional message, used to signal an unsupported plugin type.
 */
package com.evrovan.inputmethod.plugin.exception;

/**
 * 不支持的插件类型
 */
public class SogouPluginNoSuchTypeException extends Exception {
    public SogouPluginNoSuchTypeException() {
    }

    public SogouPluginNoSuchTypeException(String msg) {
        super(msg);
    }
}
