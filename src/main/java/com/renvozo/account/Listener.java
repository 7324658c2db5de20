package com.renvozo.account;

/**
 * 监听接口
 */
public interface Listener {
    /**
     * 操作完成
     */
    public void onDone();
}
