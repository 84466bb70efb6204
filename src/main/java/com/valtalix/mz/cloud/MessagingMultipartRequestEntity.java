/*
 * Wraps a commons-httpclient multipart body so that its bytes pass through a
 * CloudMessagingOutputStream built from the given handler and cloud manager. It refuses to start
 * writing when the Boxnet manager's cancel flag is already set.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;

import com.valtalix.mz.cloud.boxnet.BoxnetManager;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class MessagingMultipartRequestEntity extends MultipartRequestEntity {

	private final Handler mHandler;
	private final AbstractCloudManager mCloudManager;
	
	public MessagingMultipartRequestEntity(Part[] parts, HttpMethodParams	params, Handler handler, AbstractCloudManager mCloudManager) {
		super(parts, params);
		mHandler = handler;
		this.mCloudManager = mCloudManager;
	}
	
	@Override
	public void writeRequest(OutputStream out) throws IOException {
		// The cancel flag is read once, before any body byte is written. Throwing
		// IOCancelException here aborts the request through the normal IOException path.
		if (BoxnetManager.getInstance().getProcessCancel()) {
			throw new MessagingOutputStream.IOCancelException("Upload canceled by user") ;
		}
		super.writeRequest(new CloudMessagingOutputStream(out, mHandler, mCloudManager ));
	}
}
