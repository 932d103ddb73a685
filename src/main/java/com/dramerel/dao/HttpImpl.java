/*
 * Holds one process-wide AsyncHttpClient, reached through get() and created on first use. Every
 * request sent through it runs with a fresh HttpContext layered over the client's shared one, so
 * concurrent requests keep separate connection state. setClient replaces the client for every
 * later caller.
 */
package com.dramerel.dao;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * httpClient singleton
 */
public class HttpImpl {
    
    private AsyncHttpClient client;
    
    private HttpImpl(){
        client = new AsyncHttpClient() {
            // each request gets a context of its own over the shared one: requests running at the same time
            // (a page loading two lists) otherwise overwrite each other's connection in it, and one of them
            // fails with "Connection has been shut down"
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                    String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // A BasicHttpContext built on a parent reads attributes it lacks from httpContext,
                // but keeps its own writes local to this request.
                return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
    }

    // singleton
    private static final class SingletonHolder{
        /**
         * The JVM initializes this holder on the first call to get(), so the instance is created
         * once and lazily, without explicit locking.
         */
        public static final HttpImpl instance = new HttpImpl();
    }
    
    public static final HttpImpl get() {
        return SingletonHolder.instance;
    }
    
    
    public AsyncHttpClient getClient() {
        return client;
    }
    
    /**
     * A replacement client does not get the per-request context override unless it brings its own.
     */
    public void setClient(AsyncHttpClient client) {
        this.client = client;
    }

}
