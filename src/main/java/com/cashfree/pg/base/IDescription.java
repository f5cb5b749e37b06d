/*
 * Lets an object give a readable text summary, as both session classes here do.
 */
package com.cashfree.pg.base;

public interface IDescription {
    String getDescription();
}
