// Stand-in for the Getui push SDK's GTCmdMessage: a command-result message (nothing reads it).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
