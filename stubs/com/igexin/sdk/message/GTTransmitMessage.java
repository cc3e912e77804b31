// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message (nothing reads it).
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
