/*
 * Holds one string and the next node; clear() nulls both fields so the node no longer references
 * either.
 */
package com.sohu.inputmethod.core;

// 单向链表节点
public class LinkedNode {
    public String text;
    public LinkedNode next;

    public void clear() {
        next = null;
        text = null;
    }
}
