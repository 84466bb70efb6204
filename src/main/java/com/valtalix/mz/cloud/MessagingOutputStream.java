/*
 * Forwards writes to a wrapped stream and, when a handler is given, posts a message with what 121
 * after each write, with the byte count in arg1, so the receiver can total the upload progress.
 * setCancel makes the next array write throw IOCancelException instead of writing.
 */
package com.valtalix.mz.cloud;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;

public class MessagingOutputStream extends OutputStream {

	private final Handler mHandler;
	private OutputStream mOs;
	private boolean mCancelProcess;
	
	/**
	 * Subclass of IOException, so a cancel travels through ordinary IO error handling while
	 * callers can still tell it apart by its type.
	 */
	public static class IOCancelException extends IOException {
		private static final long serialVersionUID = 1L;
		public  IOCancelException() { super(); }
		public  IOCancelException(String detailMessage) {
		       super(detailMessage);
		}
	}
	
    public MessagingOutputStream(OutputStream os, Handler handler) {
    	mOs = os;
		mHandler = handler;
		mCancelProcess =false ;
	}
    
    @Override
	public void write(byte[] buf, int offset, int length) throws IOException {
		if (mCancelProcess ) throw new IOCancelException("Canceld by User") ;
		// The progress message is sent only after the wrapped write returns, so arg1 counts bytes
		// already handed to the underlying stream.
		mOs.write(buf, offset, length);
		if (mHandler != null) {
			// 121: upload progress message
			Message.obtain(mHandler, 121, length, 0, null).sendToTarget();
		}
	}

	@Override
	public void write(int byteVal) throws IOException {
		mOs.write(byteVal);
		if (mHandler != null) {
			Message.obtain(mHandler, 121, 1, 0, null).sendToTarget();
		}
	}
	
	public void setCancel(boolean val){
		mCancelProcess = val;
	}

}
