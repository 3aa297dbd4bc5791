package app.dialogs;

import android.app.Dialog;
import android.widget.EditText;

/**
 * 输入对话框回调接口，用于把输入框和确认的路径传回调用方
 */
public interface InputCallback {
    /**
     * 当编辑文本框准备好时调用
     * @param editText 用户输入的文本框组件
     */
    void onEditTextReady(EditText editText);

    /**
     * 当确认了目标路径时调用
     * @param dialog 弹出对话框
     * @param path 确认的目标路径
     */
    void onPathConfirmed(Dialog dialog, String path);
}
