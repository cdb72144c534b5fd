package com.evrovan.inputmethod.plugin.interfacetype;

/**
 * 接口类型为 callback 的插件所实现的监听接口。
 */
public interface SogouCallbackPluginListener {
    /**
     * 候选文本被提交时回调。
     * 
     * @param commitedText 被提交的文本。
     * @return 经插件处理后的文本。
     */
    public String onCandidateCommit(String commitedText);
}
