package com.evrovan.inputmethod.plugin;

import java.util.ArrayList;

/**
 * 插件的基本生命周期：安装、启动、停止、卸载。
 * @hide
 */
interface SogouPluginLifeCycle {

    /**
     * 说明插件可以安装
     */
    public boolean onPluginInstall();
    
    /**
     * 启动插件
     * @param namesArgs 需要插件type字符串的数组
     */
	public boolean onPluginStart(ArrayList<String> namesArgs);
	
	/**
	 * 停止插件
	 */
	public boolean onPluginStop();
	
	/**
	 * 卸载插件
	 */
	public boolean onPluginUninstall();
	
}
