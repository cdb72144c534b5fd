/*
 * Forwards each call made on a dynamic proxy to the public method of the wrapped object that has
 * the same name and parameter types. The method is looked up by reflection once and then reused
 * from a per-handler cache. Any reflection failure, including an exception thrown by the target
 * method, is swallowed, and the call then yields null.
 */
package com.evrovan.inputmethod.plugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 代理调用处理器：把对代理接口的调用按方法名转发到原始对象上的同名同参方法，
 * 找到的方法会按接口方法（名称和参数类型）缓存。
 * @hide
 */
class SogouInvokeHandler implements InvocationHandler {
	
	private static final boolean DEBUG = false;
	private static final String TAG = "||||| SogouInvokeHandler |||||";
	private static void LOGD(String msg) {
	}
	
	private Object mOriginObject;
	private HashMap<Method, Method> mMethodCache;
	
	SogouInvokeHandler(Object originObject) {
		mOriginObject = originObject;
		mMethodCache = new HashMap<Method, Method>();
	}
	
	/**
	 * 每次调用代理方法的时候实际上运行这个方法。
	 * 出错时返回 null。
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		LOGD("entry invoke ---------> : " + method.getName());
		LOGD("declearing class = " + method.getDeclaringClass().getName());
		Object object = null;
      	try {
      		// The cache is keyed by the interface method, so each overload finds its own match.
      		Method instanceMethod = this.mMethodCache.get(method);
      		// Lookup is skipped when there is no wrapped object, so every call then returns null;
      		// getMethod only sees public methods, including inherited ones.
      		if (instanceMethod == null && mOriginObject != null) {
      			// 没有保存这个方法，重新获得这个方法
      			instanceMethod = mOriginObject.getClass().getMethod(method.getName(), method.getParameterTypes());
      			if (instanceMethod != null) {
      				LOGD("insert a new method : " + instanceMethod.getName() + " int cache");
      				// 这个方法需要在内存中记录
      				this.mMethodCache.put(method, instanceMethod);
      			}
      		}
      		
      		if (instanceMethod != null) {
      			// 运行一下 method 方法
      			object = instanceMethod.invoke(mOriginObject, args);
      		}
      		
      	} catch (NullPointerException e) {
      		LOGD("NullPointerException " + e.getMessage());
      	} catch (IllegalAccessException e) {
      		LOGD("IllegalAccessException " + e.getMessage());
      	} catch (IllegalArgumentException e) {
      		LOGD("IllegalArgumentException " + e.getMessage());
      	} catch (InvocationTargetException e) {
      		// An exception raised inside the target method arrives here wrapped and is dropped, so
      		// the caller cannot tell it from a genuine null result.
      		LOGD("InvocationTargetException " + e.getMessage());
      	} catch (NoSuchMethodException e) {
			LOGD("NoSuchMethodException " + e.getMessage());
		} catch (SecurityException e) {
			LOGD("SecurityException " + e.getMessage());
		}
		LOGD(" after do the method : " + method.getName());
		return object;
	}

}
