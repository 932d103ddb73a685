package com.dramerel.dao;

import com.loopj.android.http.AsyncHttpClient;

/**
 * httpClient singleton
 */
public class HttpImpl {
    
    private AsyncHttpClient client;
    
    private HttpImpl(){
        client = new AsyncHttpClient();
    }

    // singleton
    private static final class SingletonHolder{
        public static final HttpImpl instance = new HttpImpl();
    }
    
    public static final HttpImpl get() {
        return SingletonHolder.instance;
    }
    
    
    public AsyncHttpClient getClient() {
        return client;
    }
    
    public void setClient(AsyncHttpClient client) {
        this.client = client;
    }

}
