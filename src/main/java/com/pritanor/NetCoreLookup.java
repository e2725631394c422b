/*
 * Holds one shared, lazily created NetCoreLookup and picks the first enabled ServerNode from a
 * list. release() clears the instance so the next getInstance() call builds a new one.
 */
package com.pritanor;

import android.util.Log;

import java.util.ArrayList;

public class NetCoreLookup {
	private static volatile NetCoreLookup SELF;

	private NetCoreLookup() {
	}

	public static NetCoreLookup getInstance() {
		// Double-checked locking; the volatile field ensures other threads see a fully constructed
		// instance.
		if (SELF != null) {
			return SELF;
		}
		synchronized (NetCoreLookup.class) {
			if (SELF == null) {
				SELF = new NetCoreLookup();
			}
			return SELF;
		}
	}

	/**
	 * Returns the first node in list order whose isEnable is true, or null when the list is null,
	 * empty or has none enabled.
	 */
	public ServerNode getAvalibServerNode(ArrayList<ServerNode> lst) {
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		for (ServerNode node : lst) {
			if (node.isEnable) {
				return node;
			}
		}
		return null;
	}

	public void release() {
		Log.d("netcore", "[" + Globle.PkgName + "] [NetCoreLookup][release]  ");
		synchronized (NetCoreLookup.class) {
			if (SELF != null) {
				SELF = null;
			}
		}
	}
}
