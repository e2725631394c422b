/*
 * Moves task outcomes from executor threads onto this Handler's looper thread and calls the
 * request's listener there. Tasks post their RequestInfo as the message object under one of three
 * codes, and a request without a listener posts nothing.
 */
package ashy.earl.async.core;

import android.os.Handler;
import android.os.Message;

/**
 * 回调类<br>
 * <p>
 * <strong>所有的xxListener回调都运行在handleMessage(looper)线程下</strong>，
 */
class ResultHandle extends Handler
{
	/**加载成功*/
	final static int MSG_LOAD_SUCCEED = 0;
	/**加载失败*/
	final static int MSG_LOAD_FAILED = 1;
	/**加载取消*/
	final static int MSG_LOAD_CANCEL = 2;
	/**
	 * 在Handler所在线程中回调Listener
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) 
	{
		// The object posted by one of the three task methods below.
		RequestInfo<Object> info = (RequestInfo<Object>) msg.obj;
		String lastestUrl = null;
		switch(msg.what)
		{
		case MSG_LOAD_SUCCEED:
			//没有requester的预加载不做复用判断
			if(info.requester!=null)
			{
				// Checked again on this thread because the requester may have moved to another
				// url, or been canceled, after the task posted.
				lastestUrl = AsyncImageLoader.getLastedUrl(info.requester);
				//如果状态不对，说明requester已被复用到其他请求
				if(lastestUrl==null||!lastestUrl.equals(info.url))
				{
					info.loadListener.onCanceled(info.requester, info.url);
					return;
				}
			}
			// fromTask is true here, unlike the synchronous cache hits reported by loadImage.
			info.loadListener.onSucceed(true, info.requester, info.url, info.resultPath, info.resultBitmap);
			break;
		case MSG_LOAD_FAILED:
			info.loadListener.onFailed(info.requester, info.url, info.resultException);
			break;
		case MSG_LOAD_CANCEL:
			info.loadListener.onCanceled(info.requester, info.url);
			break;
		}
	}
	
	/**任务取消, 回调到{@link AsyncLoadListener#onCanceled(Object, String)}*/
	<Requester> void taskCanceled(RequestInfo<Requester> info)
	{
		if(info.loadListener==null)
			return;
		obtainMessage(MSG_LOAD_CANCEL, info).sendToTarget();
	}
	
	/**任务失败, 回调到{@link AsyncLoadListener#onFailed(Object, String, Exception)}*/
	<Requester> void taskFailed(RequestInfo<Requester> info)
	{
		if(info.loadListener==null)
			return;
		obtainMessage(MSG_LOAD_FAILED, info).sendToTarget();
	}
	
	/**任务成功, 回调到{@link AsyncLoadListener#onSucceed(boolean, Object, String, String, Bitmap)}*/
	<Requester> void taskSucceed(RequestInfo<Requester> info)
	{
		if(info.loadListener==null)
			return;
		obtainMessage(MSG_LOAD_SUCCEED, info).sendToTarget();
	}
}
