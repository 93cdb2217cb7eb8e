package com.garrilin.czbbbstore.model;

/**
 * 订单通知
 */
public class OrderInfo {
}
