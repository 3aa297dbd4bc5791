package onlineconfig;

import util.CancelToken;

/**
 * 配置信息相关抽象接口
 */
public interface ConfigSource {

    /**
     * @return 是否正确提交(转正临时文件)
     */
    boolean commit();

    /**
     * 从线上加载文件
     *
     * @param isTemp 是否保存为临时文件。
     *               提交临时文件的动作需要由使用者 {@link #commit()} 手动完成，否则会被之后传入的网络文件覆盖掉
     * @return 解析后的对像
     */
    Object loadOnline(CancelToken cancelToken, boolean isTemp);

    /**
     * @return 从assets中读取数据的对象
     */
    Object loadAsset();

    /**
     * @return 从文件中读取数据的对象
     */
    Object loadCache();
}
