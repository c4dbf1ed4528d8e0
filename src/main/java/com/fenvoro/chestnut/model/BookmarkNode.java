/*
 * An empty type with no fields and no methods of its own.
 */
package com.fenvoro.chestnut.model;

public class BookmarkNode {
}
