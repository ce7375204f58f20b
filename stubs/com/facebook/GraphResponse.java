// Stand-in for the Facebook SDK's Graph API response.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "GraphResponse{error=" + (error == null ? null : error.getMessage()) + "}";
    }
}
