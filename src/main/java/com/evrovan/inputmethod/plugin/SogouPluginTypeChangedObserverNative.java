package com.evrovan.inputmethod.plugin;

/**
 * 插件类型实例改变的观察者，插件注册新的类型实例时通过它发出通知。
 *
 * @hide
 */
interface SogouPluginTypeChangedObserverNative {
	
	/**
	 * 当插件的类型实例发生变化的时候调用这个方法。
	 * 
	 * @param source
	 *            发出通知的插件
	 * @param typeName
	 *            插件类型
	 * @param typeInstance
	 *            类型改变后的实例
	 */
	public void notifyPluginTypeInstanceChanged(Object source, String typeName, Object typeInstance);
	
}
