/*
 * Filled only from the answer's code field; code stays null if the answer lacks it.
 */
package com.miririx.nkdatasdk.entity;

/**
 * The data server's answer; code "0" means accepted.
 */
public class NKResultBase {
    private String code;

    public String getCode() {
        return code;
    }
}
