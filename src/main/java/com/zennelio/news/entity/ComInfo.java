/*
 * Holds one discovery keyword's id and name as strings, set through setters or by a parser
 * matching the field names.
 */
package com.zennelio.news.entity;

/**
 * 发现关键词. Field names are the server's JSON keys.
 */
public class ComInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
