package com.evrovan.inputmethod.plugin.manager;

import java.util.ArrayList;

/**
 * Callback surface a plugin uses to push commit text and candidate lists back into the input
 * method.
 */
public interface SogouCandidateManager {
    /**
     * 插件可以通过此方法设置要提交的文本。
     * 
     * @param textBeforeCursor 要提交的文本。
     */
    public boolean setCommitText(String textBeforeCursor);

    /**
     * 插件开发者可以通过调用此方法来让搜狗输入法显示相应的候选项。
     * 
     * @param candidates 候选列表。
     */
    public boolean setCandidates(ArrayList<CharSequence> candidates);
}
