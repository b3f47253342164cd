// Stand-in for the Facebook SDK's GraphResponse: handed to the callback beside the answer; it carries
// nothing that the app reads.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
