/*
 * Abstract holder pairing a CurlListener, set at construction, with a CurlConnection that is
 * assigned later through the setter; until then getCurlConnection returns null.
 */
package com.welvatro.lib.curl;

public abstract class Curl {
	
	private CurlConnection curlConnection;
	private CurlListener curlListener;
	
	public Curl(CurlListener curlListener) {
		this.curlListener = curlListener;
	}

	public CurlConnection getCurlConnection() {
		return curlConnection;
	}

	public void setCurlConnection(CurlConnection curlConnection) {
		this.curlConnection = curlConnection;
	}

	public CurlListener getCurlListener() {
		return curlListener;
	}

	public void setCurlListener(CurlListener curlListener) {
		this.curlListener = curlListener;
	}

}
