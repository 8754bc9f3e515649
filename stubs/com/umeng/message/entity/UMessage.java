package com.umeng.message.entity;

/**
 * Stand-in for Umeng's push message (the served SDK cannot work here).
 */
public class UMessage {
    public String custom;
}
