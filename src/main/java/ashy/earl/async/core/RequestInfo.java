package ashy.earl.async.core;

import android.graphics.Bitmap;

import ashy.earl.async.resultFactory.ResultFactory;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One load request and its result, handed from AsyncImageLoader to AsyncLoadTask and ResultHandle.
 */
class RequestInfo<Requester> {
    String url;
    Requester requester;
    int requestCode;
    boolean cacheToMem;
    ReentrantLock lock;
    AsyncLoadListener<Requester> loadListener;
    ResultFactory<Requester> resultFactory;
    Bitmap resultBitmap;
    String resultPath;
    Exception resultException;
}
