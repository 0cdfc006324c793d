/*
 * An empty IM model type that holds no data and has no behavior.
 */
package io.rong.app.model;

public class ChatRoom {
}
