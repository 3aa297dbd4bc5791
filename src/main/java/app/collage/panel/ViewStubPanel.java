/*
 * Shows a panel that is inflated from a ViewStub on its first show and only made visible again
 * afterwards. onInflate captures the inflated view and wires its close button. A null inflatedView
 * means the stub has not been inflated yet, and hide and isShowing treat it that way.
 */
package app.collage.panel;

import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;

import app.resources.ResourceIds2;

import com.prisario.photoeditor.activity.CollageActivity;

/**
 * 懒加载的面板视图，点击关闭按钮可关闭面板。
 */
public class ViewStubPanel implements ViewStub.OnInflateListener {
    private CollageActivity activity;  // 所属的 Activity
    private View inflatedView;                 // 延迟加载的面板视图
    private ViewStub stub;                      // ViewStub 控件
    private ScrollView scrollView;            // 面板内的滚动视图

    public ViewStubPanel(CollageActivity activity) {
        this.activity = activity;  // 保存 Activity 引用
        stub = activity.findViewById(ResourceIds2.stubPanel);
        stub.setOnInflateListener(this);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Stored so that later show calls skip inflation and only change visibility.
        inflatedView = inflated;
        scrollView = (ScrollView) inflatedView.findViewById(ResourceIds2.stubScrollView);
        // 点击关闭面板
        inflatedView.findViewById(ResourceIds2.stubClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();  // 隐藏面板
            }
        });
    }

    /**
     * 隐藏面板。
     */
    public void hide() {
        // Before the first inflation there is nothing to hide.
        if (inflatedView != null) {
            inflatedView.setVisibility(View.GONE);
        }

    }

    /**
     * 判断面板是否正在显示。
     */
    public boolean isShowing() {
        // isShown is also false when an ancestor is hidden, not just this view.
        return inflatedView != null && inflatedView.isShown();
    }

    /**
     * 显示面板。
     * 如果是首次调用则 inflate ViewStub，否则仅显示已加载的视图。
     */
    public void show() {
        if (inflatedView == null) {
            // A ViewStub can be inflated only once. inflate replaces the stub in its parent and
            // calls onInflate, which sets inflatedView.
            stub.inflate();  // 首次：加载 ViewStub 并触发 onInflate
        } else {
            // After inflation, a ViewStub's setVisibility is applied to the inflated view.
            stub.setVisibility(View.VISIBLE);
            // Each reopen starts scrolled to the top.
            scrollView.scrollTo(0, 0); // 滚动到顶部
        }
    }

}
