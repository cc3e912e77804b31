// Stand-in for the RongCloud IM kit's DefaultExtensionModule: the extension RongIM.init registers.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
