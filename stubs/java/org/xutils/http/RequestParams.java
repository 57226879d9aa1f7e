// Stand-in for xUtils 3: a request's address and parameters.
package org.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final String uri;
    final List<String[]> body = new ArrayList<String[]>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value});
    }
}
