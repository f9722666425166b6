/*
 * Declares an entity type that has no fields or methods of its own.
 */
package com.zennelio.news.entity;

public class CollectInfo {
}
