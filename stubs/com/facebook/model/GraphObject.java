// Stand-in for Facebook SDK 3.x's graph object: a JSON object's properties.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
