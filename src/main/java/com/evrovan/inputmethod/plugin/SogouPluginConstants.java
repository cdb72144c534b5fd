package com.evrovan.inputmethod.plugin;

/**
 * 这个类是给其他插件提供的一些常量，
 * 比如插件的 Action 字符串和插件信息数组的下标。
 * @hide
 */
public class SogouPluginConstants {

	// 在启动插件的时候传递的Action，表明是这个Intent要启动的插件的公用字符串，用来检测某个Intent是否是寻找插件
	public static final String PLUGIN_PACKAGE_ACTION = "com.evrovan.inputmethod.plugin.action";
	
	/***************** 这个是插件查询的类别，插件查询其实是在查询插件包 ******************************/
	
	// 插件类别数组：插件的类别
	public static final int PLUGIN_TYPE = 0;
	// 插件类别数组：插件的名称
	public static final int PLUGIN_NAME = 1;
	// 插件类别数组：插件的所属公司或个人
	public static final int PLUGIN_COMPANY = 2;
	// 插件类别数组：插件的版本
	public static final int PLUGIN_VERSION = 3;
	// 插件类别数组：插件的作者
	public static final int PLUGIN_AUTHOR = 4;
	// 插件类别数组：插件的简介
	public static final int PLUGIN_DESCRIPTION = 5;
	// 插件类别数组：插件类别的名称
	public static final int TYPE_NAME = 6;
	// 插件类别数组：插件类别的简介
	public static final int TYPE_DESCRIPTION = 7;
	// 插件类别数组：插件类别的版本
	public static final int TYPE_VERSION = 8;
	
}
