package com.evrovan.inputmethod.plugin.interfacetype;

import java.util.ArrayList;

/**
 * 接口类型为 stroke 的插件所实现的监听接口。
 */
public interface SogouStrokePluginListener {
    /**
     * 处理输入的字符流并返回候选项。
     * 
     * @param strokeArray 字符流，一个字符编码数组。
     * @return 根据字符流返回的候选项。
     */
    public ArrayList<CharSequence> onHandleStroke(short[] strokeArray);
}
