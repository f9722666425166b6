/*
 * A start-date entity whose acquireStartDate always returns null.
 */
package com.zennelio.news.entity;

import pri.zxw.library.entity.AbstractStartDateEntity;

public class ComTest extends AbstractStartDateEntity {

    @Override
    public String acquireStartDate() {
        return null;
    }
}
