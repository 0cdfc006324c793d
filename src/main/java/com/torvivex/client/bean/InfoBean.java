/*
 * Empty class with no fields or methods; only its type is meaningful.
 */
package com.torvivex.client.bean;

public class InfoBean {
}
