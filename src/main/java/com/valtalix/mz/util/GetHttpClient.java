/*
 * Builds an Apache HttpClient that can only reach https on port 443. It uses HTTP/1.1 with UTF-8
 * content, no stale-connection check and no automatic redirects, over a thread-safe pooled
 * connection manager. setSslHttpClient returns null if any setup step throws.
 */
package com.valtalix.mz.util;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GetHttpClient {
	
	/**
	 * Overrides context creation so that each request execution gets its own new context.
	 */
	private static class DelegateHttpClient extends DefaultHttpClient{
		private DelegateHttpClient(ClientConnectionManager ccm, HttpParams params) {
			super(ccm, params);
		}
		
		@Override
		protected HttpContext createHttpContext() {
			// Each context gets a fresh BasicCookieStore, so cookies received on one request are
			// not sent on later ones.
			HttpContext context = new BasicHttpContext();
			context.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, getAuthSchemes());
			context.setAttribute(ClientContext.COOKIESPEC_REGISTRY, getCookieSpecs());
			context.setAttribute(ClientContext.CREDS_PROVIDER, getCredentialsProvider());
			CookieStore cookieStore = new BasicCookieStore();
			context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			return context;
		}
	}
	
    public static HttpClient setSslHttpClient() {

		HttpClient client = null;
		FileInputStream instream = null;

		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			
			// Skips the check before reusing a pooled connection, so a connection the server has
			// closed shows up as an I/O error on the next request.
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			// 3xx responses come back to the caller instead of being followed.
			HttpClientParams.setRedirecting(params, false);

			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			
			// getSocketFactory returns a shared static factory, so setting its verifier also
			// affects other users of that factory.
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			// Only "https" is registered, so a plain http URL fails because no scheme matches it.
			Scheme sch = new Scheme("https", socketFactory ,443);
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(sch);
			// Pooling through ThreadSafeClientConnManager lets the one client be used from several
			// threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			client = new DefaultHttpClient( ccm, params );

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if ( instream != null ) {
				try {
					instream.close();
				} catch ( IOException e ) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return client;
	}
     
	private static final String TAG = GetHttpClient.class.getSimpleName();

}
