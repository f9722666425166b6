/*
 * Single-field holder that NewsHistoryDao.getCache fills and returns.
 */
package com.zennelio.news.entity;

/**
 * 新闻浏览历史. Field names are the server's JSON keys.
 * historyStr lists the read news ids as ",id,id,".
 */
public class NewsHistoryInfo {

    private String historyStr;

    public String getHistoryStr() {
        return historyStr;
    }

    public void setHistoryStr(String historyStr) {
        this.historyStr = historyStr;
    }
}
