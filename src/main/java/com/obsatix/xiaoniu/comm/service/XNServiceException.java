/*
 * Checked exception for failed XNService calls: a bad URL, a transport failure or a server error
 * response.
 */
package com.obsatix.xiaoniu.comm.service;

/**
 * 小牛myservice JSONRPC服务端异常
 * 
 * 
 */
public class XNServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public XNServiceException(String message) {
		super(message);
	}

	public XNServiceException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
