/*
 * Checked exception that XNService throws when the server answers a named-parameter call with
 * error code -32002.
 */
package com.obsatix.xiaoniu.comm.service;

/**
 * 小牛myservice会话异常
 * 
 * 
 */
public class XNOutOfSessionException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public XNOutOfSessionException(String message) {
		super(message);
	}

	public XNOutOfSessionException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
