// Stand-in for the outside Renren SDK (com.renn.rennsdk): only the members this project calls.
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

public class PutFeedParam extends RennParam {
	private String title, message, description, targetUrl, actionName, actionTargetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setActionTargetUrl(String actionTargetUrl) {
		this.actionTargetUrl = actionTargetUrl;
	}

	public String toString() {
		return "feed title=" + title + " message=" + message + " description=" + description + " targetUrl=" + targetUrl
				+ " actionName=" + actionName + " actionTargetUrl=" + actionTargetUrl;
	}
}
