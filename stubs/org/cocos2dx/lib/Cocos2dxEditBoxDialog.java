// Stand-in for the Cocos2d-x engine's Cocos2dxEditBoxDialog: the engine keeps the open edit-box
// dialog to close it; this stand-in never opens one, so there is nothing to close.
package org.cocos2dx.lib;

public class Cocos2dxEditBoxDialog {
	public static void closeInstance() {
	}
}
