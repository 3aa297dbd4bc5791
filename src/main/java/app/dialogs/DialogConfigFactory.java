/*
 * Produces a CommonDialog builder preset from ThemeManager's current theme: the dialog background,
 * title and message colors, the accent color on all three buttons, the button background selector
 * and the corner radius from the dimension resource. Outside touches never cancel these dialogs,
 * and autoDismiss is switched on. The builder comes back unbuilt, so callers still add the title,
 * message and buttons and then show it.
 */
package app.dialogs;

import android.app.Activity;

import theme.ThemeColors;

import theme.ThemeManager;

import compat.DrawableLoader;

import app.dialog.CommonDialog;

import app.resources.DimenRes;
import app.resources.ResourceIds;

/**
 * 对话框配置工厂类，用于构建和定制对话框的样式配置
 * 根据当前主题设置对话框的外观，包括:
 * - 背景颜色
 * - 标题和内容的文字颜色
 * - 按钮颜色与按钮背景
 * - 圆角等布局属性
 */
public abstract class DialogConfigFactory {

    /**
     * 构建对话框配置对象
     * 根据当前主题应用相应的颜色和样式设置
     * 
     * @param activity 需要显示对话框的Activity上下文
     * @return 配置完成的Builder对象
     */
    public static CommonDialog.Builder buildDialogConfig(Activity activity) {
        // 获取当前主题的颜色配置
        ThemeColors setting = ThemeManager.getInstance().getTheme();
        // 创建配置构建器
        CommonDialog.Builder builder = CommonDialog.Builder.create(activity);

        // 设置对话框背景色
        builder.backgroundColor = setting.getDialogBackgroundColor();
        // 设置对话框标题颜色
        builder.titleColor = setting.getTitleColor();
        builder.canceledOnTouchOutside = false;
        // 设置对话框圆角半径
        builder.cornerRadius = activity.getResources().getDimension(DimenRes.dialog_corner_radius);
        builder.canceledOnTouchOutside = false;
        builder.autoDismiss = true;
        // 设置按钮文字颜色
        int color = setting.getAccentColor();
        // All three button texts share the theme's accent color, so changing this value restyles
        // the positive, negative and neutral buttons together.
        builder.positiveTextColor = color;
        builder.negativeTextColor = color;
        builder.neutralTextColor = color;
        // 设置内容文字颜色
        builder.messageColor = setting.getContentColor();
        // 设置按钮背景drawable
        builder.positiveBackground = DrawableLoader.getDrawable(activity, ResourceIds.dialog_button_selector);
        builder.negativeBackground = DrawableLoader.getDrawable(activity, ResourceIds.dialog_button_selector);
        builder.neutralBackground = DrawableLoader.getDrawable(activity, ResourceIds.dialog_button_selector);
        return builder;
    }
}
