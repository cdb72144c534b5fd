/*
 * Base Service for plugins, holding two registries: plugin type instances registered through the
 * listener setters, and host-provided services keyed by interface name. setSogouService stores
 * each service together with its interface, reloaded through the plugin's class loader.
 * getSogouService then wraps the stored instance in a dynamic proxy whose calls SogouInvokeHandler
 * forwards by name and parameter types. When the type-changed observer service is set, a proxy of
 * it is kept, and every later type registration is reported to it. Registrations made before that
 * service arrives are never reported. getApplicationContext returns the context given to
 * attachPackageContext rather than the Service's own.
 */
package com.evrovan.inputmethod.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.inputmethod.plugin.exception.SogouPluginNoSuchTypeException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 在使用搜狗这个插件架构的时候，所有的插件必须从这个类继承。<br/>
 * 插件需要实现生命周期方法 {@link #onPluginInstall()}、{@link #onPluginStart(ArrayList)}、
 * {@link #onPluginStop()}、{@link #onPluginUninstall()} 以及 {@link #onStartSettings()}，
 * 并可以通过 {@link #setSogouCallbackPluginListener(Object)} 和
 * {@link #setSogouStrokePluginListener(Object)} 注册插件类型的实例。
 * 
 * @hide
 */
public abstract class SogouPluginBase extends Service implements SogouListenerOperator, SogouPluginLifeCycle {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "***** SogouPluginBase *****";
	private static void LOGD(String msg) {
	}
	
	private static final String SOGOU_PLUGIN_TYPE_PACKAGE = "com.evrovan.inputmethod.plugin.interfacetype.";

	/**
	 * Grows only; registering the same type name twice leaves a single entry.
	 */
	private HashSet<String> mPluginTypeNames = new HashSet<String>();
	// 这个是所有插件类型的映射表
	private HashMap<String, PluginInfo> mTypeInfoMap = new HashMap<String, PluginInfo>();
    // 这个是所有搜狗提供给插件的服务项目
    private HashMap<String, SogouFunctionItem> mSogouFunctionNameMap = new HashMap<String, SogouFunctionItem>();
    // 这个是附属的搜狗插件包的上下文
    private Context mPackageContext;
    // 这个是插件类型实例改变的观察者，注册插件类型实例的时候会通知它
    private SogouPluginTypeChangedObserverNative mTypeInstanceChangedObserver;
    
    /**
     * 说明插件可以安装
     */
    @Override
    abstract public boolean onPluginInstall();
    
    /**
     * 提供这个插件包的信息，默认返回 null。
     * 
     * @hide
     */
    protected HashMap<Integer, String> getTypeInfoByName(String name) {
        // Subclasses may override this; the base version offers no information.
        return null;
    }
    
    /**
     * 获得插件包的上下文，在附加上下文之前返回 null
     */
    @Override
	public final Context getApplicationContext() {
    	// Until attachPackageContext runs this is null, even though the Service itself has a base
    	// context.
    	return mPackageContext;
    }
    
    /**
     * 获得搜狗输入法提供的某个服务接口的代理
     * @param name 服务接口名
     * @return 代理对象，没有这个服务时返回 null
     */
    protected final Object getSogouService(String name) {
    	if (name == null) {
    		return null;
    	}
    	
    	SogouFunctionItem sogouFunctionItem = this.mSogouFunctionNameMap.get(name);
    	if (sogouFunctionItem == null) {
    		return null;
    	}
    	
    	LOGD("The proxy origin class : " + sogouFunctionItem.instance.getClass().getName() + " ,interface : " + sogouFunctionItem.interfaceClass);
    	// A new proxy is built on every call, defined in this plugin's class loader. The interface
    	// therefore has to be visible to that loader, which setSogouService ensures by reloading
    	// it.
    	return Proxy.newProxyInstance(
    			getClassLoader(), 
    			new Class[] { sogouFunctionItem.interfaceClass },
    			new SogouInvokeHandler(sogouFunctionItem.instance));
    }
    
    /**
     * 绑定方法。<br>
     * 这个方法不需要用户去实现。<br>
     */
	@Override
    public final IBinder onBind(Intent intent) {
    	// 声明这个方法已经留空
		return null;
    }
	
	/**
     * 启动插件
     * @param namesArgs 需要插件type字符串的数组
     */
    @Override
	abstract public boolean onPluginStart(ArrayList<String> namesArgs);
	
	/**
	 * 停止插件
	 */
	@Override
	abstract public boolean onPluginStop();
	
	/**
	 * 卸载插件
	 */
	@Override
	abstract public boolean onPluginUninstall();
	
	/**
	 * 打开插件的设置
	 */
	abstract public void onStartSettings();
	
	// ------------------- 插件专用部分 ---------------------
	
	/**
     * 注册 SogouCallbackPluginListener 类型的监听器
     * 
     * @param listener
     *            搜狗输入法插入的监听器
     * @hide
     */
	@Override
	public final void setSogouCallbackPluginListener(Object listener) throws SogouPluginNoSuchTypeException {
		setPluginListener(listener, "SogouCallbackPluginListener");
	}
	
	/**
     * 注册 SogouStrokePluginListener 类型的监听器
     * 
     * @param listener
     *            搜狗输入法插入的监听器
     * @hide
     */
	@Override
	public final void setSogouStrokePluginListener(Object listener) throws SogouPluginNoSuchTypeException {
		setPluginListener(listener, "SogouStrokePluginListener");
	}
	
	private final void setPluginListener(Object listener, String type) throws SogouPluginNoSuchTypeException {
		try {
			// The listener type is resolved as this package prefix plus the simple name, e.g.
			// "SogouStrokePluginListener" becomes
			// com.evrovan.inputmethod.plugin.interfacetype.SogouStrokePluginListener.
			Class<?> targetClass = Class.forName(SOGOU_PLUGIN_TYPE_PACKAGE + type);
			// A listener whose class does not implement the resolved type is rejected before
			// anything is stored, so the registries never hold a mismatched instance.
			if (targetClass.isInstance(listener)) {
				LOGD(">>>>> Instance : " + listener.getClass().getName() + " is instance of " + type);
			} else {
				LOGD("<<<<< Instance : " + listener.getClass().getName() + " is not instance of " + type);
				// 报错，有错误的监听器
				throw new SogouPluginNoSuchTypeException("The instance is not extends " + type);
			}
			// A later registration for the same type replaces the earlier PluginInfo in the map.
			registePluginType(type, listener);
			
		} catch (ClassNotFoundException e) {
			// A missing type interface is reported through the same exception type as a mismatched
			// listener, so callers handle a single checked exception.
			throw new SogouPluginNoSuchTypeException(e.getMessage());
		}
	}
	
	/**
     * 获得一个非空的 Set 对象，里面贮存了该插件包所有支持的 type 类别
     * 
     * @hide
     */
    private final HashSet<String> getSupportTypeNames() {
        // The live set is returned, so changes made through it alter the registry itself.
        return mPluginTypeNames;
    }
    
    /**
     * 获得插件结构信息列表中类别名中对应的插件的类别名
     * 
     * @hide
     */
    private final String getSupportTypesNameByTag(String typeName) {
        if (mTypeInfoMap.containsKey(typeName)) {
        	// Entries are only ever stored by registePluginType, so a contained key always maps to
        	// a non-null PluginInfo.
        	PluginInfo pluginInfo = mTypeInfoMap.get(typeName);
            return pluginInfo.pluginName;
        } else {
            return null;
        }
    }
    
    /**
     * 获得插件结构信息列表中类别名中对应的插件的实例
     * 
     * @hide
     */
    private final Object getInterfaceInstanceByTypeTag(String typeName) {
        if (mTypeInfoMap.containsKey(typeName)) {
        	PluginInfo pluginInfo = mTypeInfoMap.get(typeName);
            return pluginInfo.pluginInstance;
        } else {
            return null;
        }
    }
    
    private final void setSogouService(String name, Object value) {
    	if (name == null || value == null) {
    		return;
    	}
    	
    	// Only interfaces declared directly by the concrete class are returned; interfaces that
    	// come only from a superclass are not examined.
    	Class<?>[] interfaceClassArray = value.getClass().getInterfaces();
    	if (interfaceClassArray == null) {
    		return;
    	}
    	
    	int end = interfaceClassArray.length;
    	for (int i = 0; i < end; i++) {
			try {
				// This is a suffix match on the full name. For example, name "Foo" matches
				// "a.b.Foo" and also "a.b.BarFoo"; if several interfaces match, the last one put
				// wins.
				if (interfaceClassArray[i].getName().endsWith(name)) {
					LOGD("put sogou function : " + name + " into map");
					SogouFunctionItem sogouFunctionItem = new SogouFunctionItem();
					sogouFunctionItem.instance = value;
					sogouFunctionItem.interfaceClass = interfaceClassArray[i];
					// 接口类要用本插件的类加载器重新加载，创建代理时这个接口才对该类加载器可见。
					sogouFunctionItem.interfaceClass = getClassLoader().loadClass(interfaceClassArray[i].getName());
					
					LOGD("the sogou function interface info : class = " + interfaceClassArray[i] + " ,name = " + interfaceClassArray[i].getName());
					mSogouFunctionNameMap.put(name, sogouFunctionItem);
				}
			} catch (ClassNotFoundException e) {
			}
		}
    	
    	if (name.equals("SogouPluginTypeChangedObserverNative")) {
    		// The observer is itself a forwarding proxy; if no matching interface was stored,
    		// getSogouService returns null and notifications stay off.
    		mTypeInstanceChangedObserver = (SogouPluginTypeChangedObserverNative) getSogouService("SogouPluginTypeChangedObserverNative");
    	}
    	
    }

    /**
     * 给插件搭建上下文
     * @param packageContext 该插件APK的上下文
     * 
     * @hide
     */
    private final void attachPackageContext(Context packageContext) {
    	this.attachBaseContext(packageContext);
		// The base context is attached first, so that context-dependent Service calls work by the
		// time the package context becomes visible through getApplicationContext.
		this.mPackageContext = packageContext;
	}

	/**
     * 注册插件的类别
     * 
     * @param typeName
     * @hide
     */
    private final boolean registePluginType(String typeName, Object typeInstance) {
    	
    	// 将这个新的插件类别加入这个类的支持列表
    	PluginInfo pluginInfo = new PluginInfo();
    	pluginInfo.pluginName = typeName;
    	pluginInfo.pluginInstance = typeInstance;
        mTypeInfoMap.put(typeName, pluginInfo);
        mPluginTypeNames.add(typeName);
        // A null instance is still recorded in the maps but is not reported to the observer.
        if (mTypeInstanceChangedObserver != null && typeInstance != null) {
        	// 这里注意了，实例变动的监听接口存在，同时传入的参数不是非法的
        	mTypeInstanceChangedObserver.notifyPluginTypeInstanceChanged(this, typeName, typeInstance);
        }
		return true;
    }
    
    /**
     * 用来贮存搜狗插件类型的结构体
     * @hide
     */
    private static class PluginInfo {
    	
		public String pluginName;
    	public Object pluginInstance;
    	
    }
    
    /**
     * 搜狗插件服务的结构体
     * @hide
     */
    private static class SogouFunctionItem {
		
    	// 对于搜狗提供的服务来说，这个是他们的实现类
    	Object instance;
    	// 对于搜狗提供的服务来说，这个是他们的维护接口
    	Class<?> interfaceClass;
    	
	}
    
}
