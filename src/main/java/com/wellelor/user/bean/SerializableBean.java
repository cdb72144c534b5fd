package com.wellelor.user.bean;

/**
 * 记录业务bean的标志接口
 */
public interface SerializableBean {

}
