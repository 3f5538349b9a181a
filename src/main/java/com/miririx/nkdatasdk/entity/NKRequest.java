/*
 * An immutable row of the failed-report table; deleteRecord takes its id to remove the row.
 */
package com.miririx.nkdatasdk.entity;

/**
 * A stored report: its full URL and body.
 */
public class NKRequest {
    private final int id;
    private final String host;
    private final String body;

    public NKRequest(int id, String host, String body) {
        this.id = id;
        this.host = host;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public String getBody() {
        return body;
    }
}
