// Stand-in for the outside Renren SDK (com.renn.rennsdk): only the members this project calls.
package com.renn.rennsdk;

public class RennResponse {
	private final String body;

	RennResponse(String body) {
		this.body = body;
	}

	public String toString() {
		return body;
	}
}
