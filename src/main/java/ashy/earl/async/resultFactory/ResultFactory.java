package ashy.earl.async.resultFactory;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Builds a Bitmap from a cached file for one requester.
 */
public interface ResultFactory<Requester> {

    /**
     * 构建loader需要的数据
     *
     * @param cacheFile 缓存的文件
     * @param requester 请求者
     * @return 构建的结果
     * @throws Exception 构建失败时抛出
     */
    Bitmap buildResult(File cacheFile, Requester requester) throws Exception;

    /**
     * 唯一标识符
     */
    int getUniqueId();
}
