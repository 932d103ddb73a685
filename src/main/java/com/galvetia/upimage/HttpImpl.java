/*
 * Shares one xUtils HttpUtils client through a lazily created singleton.
 */
package com.galvetia.upimage;

import com.lidroid.xutils.HttpUtils;

/**
 * 基于xutils封装的http请求，单子
 */
public class HttpImpl {
	private HttpUtils client;
	private HttpImpl(){
		client=new HttpUtils();
	}
	/**
	 * Loaded on the first get(), so class initialization creates the instance once without
	 * explicit locking.
	 */
	private static class SingletonHolder {
		public static final HttpImpl instance = new HttpImpl();
	}

	public static final HttpImpl get() {
		return SingletonHolder.instance;
	}
	
	
	public HttpUtils getClient() {
		return client;
	}

	public void setClient(HttpUtils client) {
		this.client = client;
	}

	
	
}
