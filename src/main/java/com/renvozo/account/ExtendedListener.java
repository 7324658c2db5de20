/*
 * Adds cancel and failure callbacks to Listener's single completion callback.
 */
package com.renvozo.account;

public interface ExtendedListener extends Listener {
    /**
     * 取消操作
     */
    public void onCancel();

    /**
     * 操作失败
     */
    public void onFailure();
}
