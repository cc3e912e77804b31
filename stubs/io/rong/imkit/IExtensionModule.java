// Stand-in for the RongCloud IM kit's IExtensionModule: a chat-input extension (the app calls none of its members).
package io.rong.imkit;

public interface IExtensionModule {
}
