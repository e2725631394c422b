/*
 * Task that updates the NetCoreCache in one of three modes chosen by the constructor flag: device
 * id and API key; auth token, chat token and user id; or server node tags with environment names.
 * Callers fill the matching fields through setBasicInfo, setAuth or setServerNodes before the task
 * runs. Each mode writes a value only when the new one is non-empty and differs from the cached
 * one, then wakes every thread waiting on NetCore's lock object. The node mode also parses the
 * node_tags JSON into TagNode lists and tells the IEnvListener when the English environment name
 * changes.
 */
package com.pritanor.thread;

import android.text.TextUtils;

import com.pritanor.Globle;
import com.pritanor.JsonUtil;
import com.pritanor.NetCore;
import com.pritanor.NetCoreCache;
import com.pritanor.ServerNode;
import com.pritanor.TagNode;
import com.pritanor.device.IEnvListener;
import com.pritanor.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 更新Token
 */
public class UpdataTokenTask implements ITask {

	public static final int UPDATE_BASIC = 1;

	public static final int UPDATE_TOKEN = 2;

	public static final int UPDATE_SERVER_NODE = 3;

	/**
	 * Monitor taken from NetCore; notifyAll on it after an update wakes threads blocked in wait on
	 * that object.
	 */
	private byte[] netcore_lock = null;

	private NetCore netCore;

	private NetCoreCache mCache;

	private String did;
	private String apiKey;
	private String auth_token;
	private String chat_token;
	private String user_id;

	private String env_en_name;
	private String env_cn_name;

	private IEnvListener envListener;

	private String node_tags;

	/**
	 * Selects the update mode; any value other than 1, 2 or 3 makes doWork do nothing, and no
	 * notify is sent.
	 */
	private int flag;

	public void setEnvListener(IEnvListener listener) {
		this.envListener = listener;
	}

	/**
	 * NetCore and its lock are fetched once here, when the task is built, not when it runs.
	 */
	public UpdataTokenTask(NetCoreCache cache, int newFlag) {

		flag = 0;
		mCache = cache;
		flag = newFlag;
		netCore = NetCore.getInstance(Globle.context, false);

		netcore_lock = netCore.getmLock();

	}

	/**
	 * Input for UPDATE_BASIC; nothing is checked or written until doWork runs.
	 */
	public void setBasicInfo(String did, String apiKey) {

		this.did = did;
		this.apiKey = apiKey;
	}

	/**
	 * Input for UPDATE_TOKEN; a null or empty argument leaves that cached value unchanged.
	 */
	public void setAuth(String auth_token, String chat_token, String user_id) {

		this.auth_token = auth_token;
		this.chat_token = chat_token;
		this.user_id = user_id;
	}

	/**
	 * Input for UPDATE_SERVER_NODE; node_tags is expected as JSON object text that maps tag names
	 * to arrays of node objects.
	 */
	public void setServerNodes(String en_name, String cn_name, String node_tags) {
		this.env_en_name = en_name;
		this.env_cn_name = cn_name;
		this.node_tags = node_tags;

	}

	@Override
	public void doWork() {
		switch (flag) {

		case UPDATE_BASIC:

			updateBasicInfo();
			break;

		case UPDATE_TOKEN:

			updateToken();
			break;
		case UPDATE_SERVER_NODE:

			updateNodeTag();
			break;

		default:
			break;
		}

	}

	// 更新基本信息
	private void updateBasicInfo() {

		if (mCache == null) {
			LogUtil.LOGE("[UpdataTokenTask][updateBasicInfo] mCache is null, abort...");
			return;
		}

		LogUtil.LOGI("[UpdataTokenTask][updateBasicInfo] ");

		// Example: with a cached did of "A", a new "B" calls setDid("B"), a new "A" writes
		// nothing, and a null did is skipped entirely.
		String local_did = mCache.getDid();

		if (!TextUtils.isEmpty(did)) {

			if (!did.equals(local_did)) {

				LogUtil.LOGI("[UpdataTokenTask][updateBasicInfo] save did");

				mCache.setDid(did);
			}
		}

		String local_apikey = mCache.getAPIKey();

		if (!TextUtils.isEmpty(apiKey)) {

			if (!apiKey.equals(local_apikey)) {

				LogUtil.LOGI("[UpdataTokenTask][updateBasicInfo] save apikey");

				mCache.setAPIKey(apiKey);
			}
		}

		// The notify runs even when nothing was written, so waiters wake after every basic update
		// that passes the cache check.
		if (null != netcore_lock) {
			synchronized (netcore_lock) {

				netcore_lock.notifyAll();
			}
		}

	}

	// 更新token
	private void updateToken() {

		if (mCache == null) {
			LogUtil.LOGE("[UpdataTokenTask][updateToken] mCache is null, abort...");
			return;
		}

		LogUtil.LOGI("[UpdataTokenTask][updateToken] ");

		// Each of the three values follows the same rule: skip it when empty, skip it when equal
		// to the cached value, otherwise overwrite.
		String local_auth_token = mCache.getAuthToken();
		if (!TextUtils.isEmpty(auth_token)) {

			if (!auth_token.equals(local_auth_token)) {

				LogUtil.LOGI("[UpdataTokenTask][updateToken] save auth_token");

				mCache.setAuthToken(auth_token);
			}

		}
		String local_chat_token = mCache.getChatToken();
		if (!TextUtils.isEmpty(chat_token)) {

			if (!chat_token.equals(local_chat_token)) {

				LogUtil.LOGI("[UpdataTokenTask][updateToken] save chat_token");

				mCache.setChatToken(chat_token);

			}
		}

		String local_user_id = mCache.getUserID();
		if (!TextUtils.isEmpty(user_id)) {

			if (!user_id.equals(local_user_id)) {

				LogUtil.LOGI("[UpdataTokenTask][updateToken] save user_id");

				mCache.setUserID(user_id);

			}
		}

		if (null != netcore_lock) {
			synchronized (netcore_lock) {

				netcore_lock.notifyAll();
			}
		}

	}

	// 更新服务节点
	private void updateNodeTag() {

		if (mCache == null) {

			LogUtil.LOGE("[UpdataTokenTask][updateNodeTag] mCache is null, abort...");

			return;

		}

		ArrayList<TagNode> tagNodes = new ArrayList<TagNode>();

		// An empty node_tags aborts before any cache write and before the lock is notified, so
		// waiters are not woken on this path; the later abort checks behave the same way.
		if (TextUtils.isEmpty(node_tags)) {

			LogUtil.LOGE("[UpdataTokenTask][updateNodeTag] node_tags is empty, abort...");

			return;
		}

		// 服务节点信息
		JSONObject rootObject = JsonUtil.convertStrJsonObj(node_tags);
		if (rootObject == null) {
			LogUtil.LOGE("[UpdataTokenTask][updateNodeTag] json of node_tags is null, abort...");
			return;
		}

		// 解析JsonObject中的keys
		Iterator<String> keys = rootObject.keys();
		// A JSON object with no keys also aborts, leaving the stored tag nodes as they were.
		if (keys == null || !keys.hasNext()) {

			LogUtil.LOGE("[UpdataTokenTask][updateNodeTag] keys is null or has no next, abort...");

			return;
		}

		// Each key becomes one TagNode. Example: {"CS":[a,b],"XY":[]} gives a CS node with up to
		// two servers, while XY is dropped because its array is empty; a key with no readable
		// array is dropped too.
		while (keys.hasNext()) {
			TagNode tagNodes_item = new TagNode();
			// 获取标签
			String tag = keys.next();
			tagNodes_item.tag = tag;
			JSONArray jsonArray = JsonUtil
					.getJsonArray(rootObject, tag, null);

			ArrayList<ServerNode> serverNodes_item = new ArrayList<ServerNode>();
			if (jsonArray == null) {
				continue;
			}

			int nodesSize = jsonArray.length();
			if (nodesSize <= 0) {
				continue;
			}

			for (int i = 0; i < nodesSize; i++) {
				// Array entries that are not readable objects are skipped, and missing node fields
				// fall back to the empty-string default.
				JSONObject objItem = JsonUtil.getJsonObj(jsonArray, i, null);
				if (objItem == null) {
					continue;
				}

				// 解析各种元素
				ServerNode serverNode = new ServerNode();
				String node_id = JsonUtil.getString(objItem, "node_id", "");
				String ip_addr = JsonUtil.getString(objItem, "ip_addr", "");
				String base_url = JsonUtil.getString(objItem, "base_url", "");

				serverNode.node_id = node_id;
				serverNode.ip_addr = ip_addr;
				serverNode.baseUrl = base_url;

				// CS 还有三个字段
				if ("CS".equals(tag)) {
					String c_domain = JsonUtil.getString(objItem, "c_domain",
							"");
					String c_host = JsonUtil
							.getString(objItem, "c_host", "");
					String c_port = JsonUtil
							.getString(objItem, "c_port", "");

					serverNode.c_domain = c_domain;
					serverNode.c_host = c_host;
					serverNode.c_port = c_port;
				}
				serverNodes_item.add(serverNode);
			}

			// A tag is kept even if none of its entries were objects, giving it an empty server
			// list; the whole list, possibly empty, is then stored together with the raw JSON
			// text.
			tagNodes_item.serverNodes = serverNodes_item;
			tagNodes.add(tagNodes_item);

		}

		// 保存服务节点信息
		mCache.restoreTagNodes(tagNodes, node_tags);

		// 获取本地的环境名称
		String local_en_name = mCache.getEn_name();
		String local_cn_name = mCache.getCn_name();

		LogUtil.LOGI("[UpdataTokenTask][updateNodeTag] local_en_name : "
				+ local_en_name + "  new en_name: " + env_en_name);

		// 保存环境信息
		if (!TextUtils.isEmpty(env_cn_name)) {

			if (!env_cn_name.equals(local_cn_name)) {
				mCache.setCn_name(env_cn_name);

			}
		}
		// Only a changed English name triggers onEnvChange, and a changed Chinese name alone is
		// saved silently. setEn_name runs before the listener, so the cache already holds the new
		// name when the listener is called.
		if (!TextUtils.isEmpty(env_en_name)) {

			if (!env_en_name.equals(local_en_name)) {
				mCache.setEn_name(env_en_name);
				// 切换环境，
				if (envListener != null) {

					LogUtil.LOGI("[UpdataTokenTask][updateNodeTag] env change ");

					envListener.onEnvChange(env_en_name, env_cn_name);
				} else {

					LogUtil.LOGI("[UpdataTokenTask][updateNodeTag] envListener is null, ");
				}

			}

		}

		// Reached only after a successful parse, so waiters wake once the tag nodes and names are
		// stored.
		if (null != netcore_lock) {
			synchronized (netcore_lock) {

				netcore_lock.notifyAll();
			}
		}

	}

	@Override
	public void cancel() {

	}

	@Override
	public int getPriority() {

		return ITask.priority;
	}

}
