/*
 * Class with no members; it carries nothing beyond its type.
 */
package com.torvivex.client.bean;

public class Emottop {
}
