/* Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), written for this project: headers, form fields and files of a request. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Headers and body parameters of a request, kept in the order they were added. */
public class RequestParams {

    /**
     * Unlike xUtils 2, there is no addQueryStringParameter to append values to the URL.
     */
    private final List<Map.Entry<String, String>> headers = new ArrayList<>();
    private final List<Map.Entry<String, String>> bodyParams = new ArrayList<>();
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<>();
    private String contentType;

    public void addHeader(String name, String value) {
        headers.add(new SimpleImmutableEntry<>(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new SimpleImmutableEntry<>(name, value));
    }

    /** Adds a file part; a request with any file is sent as multipart/form-data. */
    public void addBodyParameter(String name, File file) {
        fileParams.add(new SimpleImmutableEntry<>(name, file));
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    public List<Map.Entry<String, String>> getBodyParams() {
        return Collections.unmodifiableList(bodyParams);
    }

    public List<Map.Entry<String, File>> getFileParams() {
        return Collections.unmodifiableList(fileParams);
    }

    /** True when the body has to be sent as multipart/form-data. */
    public boolean isMultipart() {
        return !fileParams.isEmpty()
                || (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data"));
    }
}
