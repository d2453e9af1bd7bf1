package app.download;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Builder-style download API. Most setters return the Downloader so calls can be chained.
 */
public interface Downloader {


    /** 下载回调 */
    interface DownloadCallback {
        /** 下载成功 */
        void onSuccess(DownloadTask task);

        /** 下载失败 */
        void onFailure(DownloadTask task, DownloadException exception);
    }

    /** 下载进度回调 */
    interface ProgressListener extends DownloadCallback {
        /** 下载进度 */
        void onProgress(int progress);
    }

    /** 下载异常 */
    class DownloadException extends Exception {
        /**
         * Failure reported through DownloadCallback.onFailure or thrown by the synchronous calls.
         */
        public DownloadException(String detailMessage) {
            super(detailMessage);
        }

        public DownloadException(String message, Throwable cause) {
            super(message, cause);
        }

        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

    /** 下载任务 */
    interface DownloadTask {
        /** 取消下载 */
        void cancel();

        /** 下载进度 */
        int getProgress();

        /** 下载的文件 */
        File getFile();

        /** 下载的文件链接 */
        String getUrl();

        /** 状态码 */
        int getStatusCode();

        /** 解析下载的内容 */
        <T> T parse(ResultParser<T> parser) throws Exception;
    }

    /** 下载配置 */
    interface DownloadBuilder {
        /**
         * 设置下载缓存目录
         *
         * @return 下载构造器
         */
        DownloadBuilder setCacheDir(File dir);


        /**
         * 构建下载器
         *
         * @return 下载器
         */
        Downloader build();


        /**
         * @param timeout 连接超时时间
         * @return 下载构造器
         */
        DownloadBuilder setConnectTimeout(long timeout);


        /**
         * @param timeout 读取超时时间
         * @param unit    单位
         * @return 下载构造器
         */
        DownloadBuilder setReadTimeout(long timeout, TimeUnit unit);


        /**
         * @param timeout 写入超时时间
         * @param unit    单位
         * @return 下载构造器
         */
        DownloadBuilder setWriteTimeout(long timeout, TimeUnit unit);


    }

    /** 获取缓存对象 */
    DownloadCache getCache();

    /**
     * 下载目标文件
     *
     * @param target 下载到的目标文件
     * @return 下载任务
     */
    DownloadTask download(File target) throws DownloadException;

    /**
     * 下载文件并显示进度
     *
     * @param target   下载到的目标文件
     * @param listener 进度回调
     * @return 下载任务
     */
    DownloadTask downloadTo(File target, ProgressListener listener);

    /**
     * @param callback 下载回调
     * @return 下载任务
     */
    DownloadTask enqueueAsync(DownloadCallback callback);

    /**
     * Takes the same callback as enqueueAsync and also returns the task.
     */
    DownloadTask enqueue(DownloadCallback callback);

    /**
     * @return 下载任务
     */
    DownloadTask get() throws DownloadException;

    /**
     * @return 下载任务
     */
    DownloadTask start() throws DownloadException;

    /**
     * 下载URL
     *
     * @param url 链接
     */
    Downloader setUrl(String url);

    /**
     * 添加标志
     *
     * @param tag 标志
     */
    Downloader setTag(String tag);

    /**
     * 添加标志
     *
     * @param tags 标志
     */
    Downloader setTags(Object[] tags);

    /**
     * 要添加的URL的参数
     *
     * @param key    名字
     * @param values 值，可以包含多个值
     */
    Downloader setParam(String key, String[] values);

    /** @param params 参数 */
    Downloader setParams(String[] params);

    /** @param separatedHeaders 请求头 */
    Downloader setHeaders(String[] separatedHeaders);

    /**
     * 指定重试次数
     *
     * @param count 次数
     */
    Downloader setRetryCount(int count);


    /**
     * 是否断点续传
     *
     * @return 下载器
     */
    Downloader enableResume();

    /**
     * 存在文件则跳过下载
     *
     * @return 下载器
     */
    Downloader skipExisting();

    /**
     * Sets a JSON request body for the download request.
     */
    Downloader setJsonBody(JSONObject object);

    /**
     * 关闭缓存
     *
     * @return 下载器
     */
    Downloader disableCache();

    /** 下载的缓存对象，可以用于删除缓存等 */
    interface DownloadCache {
        /** 缓存的文件标志 */
        String getKey();

        /** 缓存的文件长度 */
        long getLength();

        /** 删除 */
        void clear();
    }

    /** 将下载到字符串的结果进行解析，如JSON解析等 */
    interface ResultParser<T> {
        /**
         * @param string 下载到的字符串结果
         * @return 自定义的T类型
         */
        T parse(String string) throws Exception;
    }

}
