// Stand-in for Facebook SDK 3.x's response to a graph request: the graph object or the error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final Request request;
	final JSONObject json;
	private final FacebookRequestError error;

	Response(Request request, JSONObject json, FacebookRequestError error) {
		this.request = request;
		this.json = json;
		this.error = error;
	}

	public Request getRequest() {
		return request;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return json == null ? null : new GraphObject(json);
	}

	@Override
	public String toString() {
		return "{Response: " + json + ", error: " + error + "}";
	}
}
