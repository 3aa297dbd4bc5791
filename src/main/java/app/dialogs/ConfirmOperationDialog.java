/*
 * Shows a yes/no confirmation for an operation on a list of media files, with the message picked
 * from four strings by file count and a warning flag. The constructor records the count and
 * computes the warning flag once, so createView only formats text. Confirm dismisses the dialog
 * and then forwards the click to the caller's listener, while cancel only dismisses. The list is
 * expected to hold ImageEntity items, since the warning check casts its first element.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.gallery.util.Config;

import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import permission.PermissionUtil;

/**
 * 确认操作对话框，用于在用户执行操作前进行确认
 * 根据文件数量以及是否需要警告显示不同的提示信息
 */
public class ConfirmOperationDialog extends BaseDialog {
    
    /**
     * 是否显示警告提示文案
     */
    private final boolean needsWarning;
    
    /**
     * 点击确认按钮后的回调监听器
     */
    private final View.OnClickListener clickListener;
    
    /**
     * 待操作的文件数量
     */
    private final int count;

    /**
     * 构造函数，初始化确认操作对话框
     * @param context 上下文环境
     * @param files 待操作的文件列表
     * @param listener 确认按钮点击后的回调监听器
     */
    public ConfirmOperationDialog(Context context, List files, View.OnClickListener listener) {
        // 调用父类构造函数
        super(context);
        // 保存回调监听器以便后续使用
        clickListener = listener;
        // 获取待操作的文件数量
        count = files.size();
        // 检查是否需要显示警告
        needsWarning = checkNeedsWarning(files);
    }

    /**
     * One of four strings is chosen, and each is formatted with count. For example, 3 files with a
     * warning use confirm_warning_multiple, while a count of 0 or 1 falls to the single form.
     */
    @Override
    // 创建对话框的视图布局，并设置各种UI元素和点击事件
    protected View createView() {
        // 从LayoutInflater中加载对话框布局文件
        View dialogView = LayoutInflater.from(context).inflate(LayoutRes.dialog_confirm_operation, null);
        // 获取显示消息的TextView
        TextView messageView = dialogView.findViewById(ViewIds.confirm_message);
        // 判断文件数量是否大于1，用于选择正确的语法形式（单数/复数）
        boolean isPlural = count > 1;
        // 根据是否需要警告以及文件数量来设置不同的提示信息
        messageView.setText(needsWarning ? (isPlural ? this.context.getString(StringIds.confirm_warning_multiple, Integer.valueOf(count)) : this.context.getString(StringIds.confirm_warning_single, Integer.valueOf(count)))
                : isPlural ? this.context.getString(StringIds.confirm_multiple, Integer.valueOf(count)) :
                this.context.getString(StringIds.confirm_single, Integer.valueOf(count)));
        // 为确认按钮设置点击事件监听器
        dialogView.findViewById(ViewIds.dialog_ok).setOnClickListener(v -> onConfirmClick(v));
        // 为取消按钮设置点击事件监听器
        dialogView.findViewById(ViewIds.dialog_cancel).setOnClickListener(v -> onCancelClick(v));
        // 返回配置好的对话框视图
        return dialogView;
    }

    /**
     * Dismissing first means the dialog is already closing when the listener runs. The listener
     * receives the confirm button view, and a null listener makes confirm behave like cancel.
     */
    private void onConfirmClick(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Cancel never reaches the listener.
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * 检查是否需要显示警告。
     * 根据系统版本、权限、配置以及首个文件的状态判断。
     * 
     * @param files 文件列表
     * @return 是否需要显示警告
     */
    public boolean checkNeedsWarning(List files) {
        // The warning depends on the files only when the device is below API 30 or has all-files
        // access, and the recycle mode is non-zero. In every other case the method falls through
        // to true.
        if ((Build.VERSION.SDK_INT < 30 || PermissionUtil.hasAllFilesAccess()) && Config.recycleMode != 0) {
            // Only the first entry is inspected, so a mixed selection is judged by whichever file
            // comes first. A null or empty list yields no warning on this branch.
            return files != null && !files.isEmpty() && (((ImageEntity) files.get(0)).isTrashed() ||
                    ((ImageEntity) files.get(0)).isPrivate());
        }
        return true;
    }
}
