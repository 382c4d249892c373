/*
 * Mutable holder for an access point's proxy host, port and name; the port is kept as text, and
 * every field is null until set.
 */
package com.dratavik.ringtoneclip.remote.data;

/**
 * 接入点：代理地址，端口与名称
 */
public class APN {
	private String proxy;
	private String port;
	private String apn;

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}
}
