// Stand-in for the Facebook SDK's GraphResponse: a plain stand-in. The app only receives it in
// GraphRequest callbacks and reads nothing from it; it holds the request and its answer.
package com.facebook;

public class GraphResponse {
    private final GraphRequest request;
    private final Object answer;

    GraphResponse(GraphRequest request, Object answer) {
        this.request = request;
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (answer == null ? "no answer: no access token" : answer) + "}";
    }
}
