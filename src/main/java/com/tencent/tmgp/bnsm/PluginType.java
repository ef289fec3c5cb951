/*
 * Declares a two-value enum whose constants carry no fields or methods.
 */
package com.tencent.tmgp.bnsm;

public enum PluginType {
    NCSOFT,
    TENCENT,
}
