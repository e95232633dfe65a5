package com.rallanix.art.common;

/**
 * Marks the classes that take their texts from the KEG resource tables.
 */
public interface KEG_ResourceTable {
}// end of interface KEG_ResourceTable
