package com.evrovan.inputmethod.plugin;

import com.evrovan.inputmethod.plugin.exception.SogouPluginNoSuchTypeException;

/**
 * 插件向输入法设置监听器的接口。
 * 传入的监听器必须实现对应的插件类型接口（SogouCallbackPluginListener 或 SogouStrokePluginListener）。
 * @hide
 */
interface SogouListenerOperator {
	
	/**
	 * 设置实现 SogouCallbackPluginListener 接口的监听器。
	 * @param listener
	 * @throws SogouPluginNoSuchTypeException 监听器没有实现该接口或者该接口类不存在
	 */
	public void setSogouCallbackPluginListener(Object listener) throws SogouPluginNoSuchTypeException;

	/**
	 * 设置实现 SogouStrokePluginListener 接口的监听器。
	 * @param listener
	 * @throws SogouPluginNoSuchTypeException 监听器没有实现该接口或者该接口类不存在
	 */
	public void setSogouStrokePluginListener(Object listener) throws SogouPluginNoSuchTypeException;

}
