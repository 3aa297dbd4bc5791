package editor.save;

/**
 * 定义保存状态回调
 */
public interface SaveProgressListener {
    /**
     * 回调保存状态
     */
    void onProgress(int progress);

    /**
     * 回调保存完成
     */
    void onComplete();

}
