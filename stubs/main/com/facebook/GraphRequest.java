package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/**
 * Stand-in for a Graph request. A JSON file stands for the Graph server, one object per graph
 * path: stubs/graph.json, or the file the facebook.graph property names. A path the file lacks,
 * or no token, answers with an error. The answer comes later on the main thread.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken token;
	private final String graphPath;
	private final Callback callback;

	public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod method, Callback callback) {
		this.token = token;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(execute());
			}
		});
	}

	private GraphResponse execute() {
		if (token == null)
			return new GraphResponse(null, new FacebookException("no access token"));
		try {
			String file = System.getProperty("facebook.graph", "stubs/graph.json");
			JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
			if (!graph.has(graphPath))
				return new GraphResponse(null, new FacebookException("unknown path " + graphPath));
			return new GraphResponse(new JSONObject(graph.getJSONObject(graphPath).toString()), null);
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookException(e.toString()));
		}
	}
}
