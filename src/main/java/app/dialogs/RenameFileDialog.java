/*
 * Collects a new album name in a dialog and turns it into a target directory path, optionally
 * letting the user choose between two storage volumes. createView builds the storage choice only
 * when at least two storage paths exist and the device is below API 30 or has all-files access. It
 * then sets up the name field with a length limit, an illegal-character filter and an overflow
 * check, and hands the field to the caller through onEditTextReady. On OK the name is validated
 * and the path is built from the chosen volume. A path that does not yet exist is passed to
 * onPathConfirmed together with this dialog, and the dialog does not dismiss itself in that case.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseDialog;

import com.prisario.gallery.module.theme.view.ColorImageView;

import common.FileUtils;
import common.ToastUtil;
import common.KeyboardUtil;

import java.io.File;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.gallery.util.MediaUtils;
import app.gallery.util.StringUtils;
import util.PathUtil;

import app.resources.ColorIds;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import theme.ThemeManager;

import permission.PermissionUtil;

// 文件名输入对话框：文本输入框加可选的存储位置选项
public class RenameFileDialog extends BaseDialog implements View.OnClickListener {
    // 外部回调接口实例
    private final InputCallback listener;
    // 文件名输入框
    private EditText nameInput;
    // 是否使用默认位置构建新路径
    private boolean useAbsolutePath = true;
    // 存储选择区域相关组件
    private String rootPath;
    /**
     * The two radio views are assigned only when the storage choice is shown. Otherwise they stay
     * null and their item click handlers are never attached.
     */
    private ColorImageView externalRadio;
    private ColorImageView internalRadio;

    /**
     * 构造函数 - 初始化文件重命名对话框
     *
     * @param context  上下文环境
     * @param listener 输入回调接口
     */
    public RenameFileDialog(Context context, InputCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * 过滤特殊字符输入，防止非法字符输入
     *
     * @param source 新输入的字符序列
     * @param start  新字符串的起始位置
     * @param end    新字符串的结束位置
     * @param dest   目标字符串原始内容
     * @param dstart 目标字符串替换开始位置
     * @param dend   目标字符串替换结束位置
     * @return 过滤后的字符序列，null表示允许，""表示拒绝
     */
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string drops the whole inserted chunk, so pasting text that contains
        // one illegal character discards the entire paste, with a toast naming the rejected
        // characters. Returning null keeps the input as typed.
        String notAllowFormat = StringUtils.findIllegalChars(source.toString());
        if (notAllowFormat != null && !"".equals(notAllowFormat)) {
            ToastUtil.showText(this.context, String.format(this.context.getString(StringIds.rename_not_allow_format), notAllowFormat));
            return "";
        }
        return null;
    }

    /**
     * 对话框关闭时的处理逻辑，隐藏软键盘
     *
     * @param mDialogInterface 对话框接口实例
     */
    private void onDismissed(DialogInterface mDialogInterface) {
        // Runs from the dismiss listener set in createView, so the keyboard is hidden however the
        // dialog closes.
        KeyboardUtil.hideSoftInput(nameInput, this.context);
    }

    @Override
    // 创建并返回对话框的视图
    protected View createView() {
        View dialogView = LayoutInflater.from(this.context).inflate(LayoutRes.dialog_rename_file, null);
        // 获取存放存储选项的容器
        View storageOptionContainer = dialogView.findViewById(ViewIds.storage_options);
        // 获取存储路径列表
        List storagePaths = FileUtils.getStoragePaths(this.context);
        // 判断是否有多个存储选项可用
        if (storagePaths.size() >= 2 && (Build.VERSION.SDK_INT < 30 || PermissionUtil.hasAllFilesAccess())) {
            // 保存第二个存储路径作为根路径
            rootPath = (String)storagePaths.get(1);
            // 获取内部和外部存储空间信息
            FileUtils.StorageInfo internalStorage = FileUtils.getStorageInfo((String)storagePaths.get(0));
            // The first path is shown as internal storage and the second as external. rootPath
            // holds the second path so the external choice can build its target from it.
            FileUtils.StorageInfo externalStorage = FileUtils.getStorageInfo((String)storagePaths.get(1));
            // 设置点击监听器，处理存储选项选择事件
            storageOptionContainer.findViewById(ViewIds.internal_storage_item).setOnClickListener(this);
            storageOptionContainer.findViewById(ViewIds.external_storage_item).setOnClickListener(this);
            // 获取内部存储相关UI控件
            TextView internalStorageInfo = (TextView) storageOptionContainer.findViewById(ViewIds.internal_storage_text);
            internalRadio = (ColorImageView)storageOptionContainer.findViewById(ViewIds.internal_storage_check);
            // 显示内部存储信息和默认选中状态
            internalStorageInfo.setText(this.context.getString(StringIds.internal_storage_size, Formatter.formatFileSize(this.context, internalStorage.size)));
            // Internal storage starts selected, matching the initial true value of
            // useAbsolutePath.
            internalRadio.setSelected(true);
            internalRadio.setHighlighted(true);
            // 获取外部存储相关UI控件
            TextView externalStorageInfo = (TextView) storageOptionContainer.findViewById(ViewIds.external_storage_text);
            externalRadio = (ColorImageView)storageOptionContainer.findViewById(ViewIds.external_storage_check);
            // 设置外部存储初始状态及信息
            externalRadio.setHighlighted(0 != 0);
            externalStorageInfo.setText(this.context.getString(StringIds.external_storage_size, Formatter.formatFileSize(this.context, externalStorage.size)));
        } else {
            // 否则隐藏存储选项区域
            storageOptionContainer.setVisibility(View.GONE);
        }
        // 初始化文件名输入框组件
        nameInput = dialogView.findViewById(ViewIds.name_input);
        // 根据主题设置高亮颜色
        nameInput.setHighlightColor(ThemeManager.getInstance().getTheme().isDark() ? nameInput.getResources().getColor(ColorIds.highlight_dark) : nameInput.getResources().getColor(ColorIds.highlight_light));
        // 添加文本变更监听器，处理长度限制等逻辑
        nameInput.addTextChangedListener(new TextWatcher() {
            // 最后一次输入的文本内容
            private CharSequence lastText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 记录当前文本内容用于后续验证
                this.lastText = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The length filter allows 121 characters, one more than the limit, so this check
                // can notice the overflow, show the toast and delete the character before the
                // cursor. For example, with 120 characters, typing one more at the end gives
                // length 121 with the cursor at 121, and delete(120, 121) brings the text back to
                // 120. A cursor at 0 is skipped, which avoids deleting from index -1.
                int selectionStart = nameInput.getSelectionStart();
                int selectionEnd = nameInput.getSelectionEnd();
                // 检查文本长度是否超过限制
                if (this.lastText.length() > 120 && selectionStart != 0) {
                    // 显示超出字符限制提示
                    ToastUtil.showText(context, context.getString(StringIds.name_too_long, 120));
                    // 删除超出部分字符
                    s.delete(selectionStart - 1, selectionEnd);
                    // 更新输入框内容并将光标移到末尾
                    nameInput.setText(s);
                    nameInput.setSelection(s.length());
                }
            }
        });
        // 设置输入框的过滤器，包括字符长度限制和非法字符过滤
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(121), (source, start, end, dest, dstart, dend) -> RenameFileDialog.this.filterInput(source, start, end, dest, dstart, dend)});
        
        // 通知外部回调，表示编辑框已准备好
        listener.onEditTextReady(nameInput);
        // 为确定和取消按钮设置点击事件监听器
        dialogView.findViewById(ViewIds.input_ok).setOnClickListener(this);
        dialogView.findViewById(ViewIds.input_cancel).setOnClickListener(this);
        // 设置对话框关闭时的处理逻辑
        setOnDismissListener(d -> RenameFileDialog.this.onDismissed(d));
        return dialogView;
    }

    @Override
    /**
     * 处理确定、取消及存储选项的点击事件
     */
    public void onClick(View itemView) {
        int viewId = itemView.getId();
        // Any click other than OK is handled first: cancel, the two storage items, or nothing.
        if (viewId != ViewIds.input_ok) {
            // 取消按钮的情况处理
            if (viewId == ViewIds.input_cancel) {
                // Exceptions from dismiss are swallowed, so cancel never throws.
                try {
                    dismiss();
                } catch (Exception e) {
                }
                return;
            }
            // 存储选项按钮点击事件处理
            if (viewId == ViewIds.internal_storage_item) {
                internalRadio.setSelected(true);
                internalRadio.setHighlighted(true);
                externalRadio.setSelected(false);
                externalRadio.setHighlighted(false);
                // When true, the path is built through MediaUtils.getAlbumDir; when false, it is
                // built under rootPath, the second storage path.
                useAbsolutePath = true;
                return;
            } else if (viewId == ViewIds.external_storage_item) {
                internalRadio.setSelected(false);
                internalRadio.setHighlighted(false);
                externalRadio.setSelected(true);
                externalRadio.setHighlighted(true);
                useAbsolutePath = false;
                return;
            } else {
                return;
            }
        }
        // 主要逻辑：校验名称并回调新路径
        if (this.listener != null) {
            String newFilePath;
            // Checks run in order: a leading dot, then a blank name after trimming, then an
            // existing target. Both ".x" and "   " stop here with a toast, and each failure leaves
            // the dialog open. With a null listener, OK does nothing at all.
            String newName = nameInput.getText().toString();
            // 验证新名称是否合法
            if (newName.startsWith(".")) {
                // 防止以点开头的隐藏文件名
                ToastUtil.showTextRes(this.context, StringIds.name_starts_with_dot);
            } else if (TextUtils.isEmpty(newName.trim())) {
                // 防止空白名称
                ToastUtil.showTextRes(this.context, StringIds.name_empty);
            } else {
                // 根据选择的存储位置构建新路径
                if (useAbsolutePath) {
                    newFilePath = MediaUtils.getAlbumDir(newName).getAbsolutePath();
                } else {
                    // The path joins rootPath, PathUtil's album sub path, a separator and the
                    // name.
                    newFilePath = this.rootPath + PathUtil.getAlbumSubPath() + File.separator + newName;
                }

                // 检查目标文件是否已存在
                if (AlbumHelper.exists(newFilePath)) {
                    // 文件已存在，提示用户
                    ToastUtil.showTextRes(this.context, StringIds.name_exists);
                    // If an album already exists at the target, processing stops here with the
                    // dialog still open.
                    return;
                }
                // 文件名合法，调用回调并传递新路径
                this.listener.onPathConfirmed(this, newFilePath);
                // The callback receives this dialog and the path, and closing the dialog is left
                // to it.
                return;
            }
        }
    }

    @Override
    protected boolean fillsScreen() {
        return true;
    }
}
