package com.jalrerio.utils.RongCloud;

import io.rong.imkit.IExtensionModule;

// 替换默认的扩展模块
public class MyExtensionModule implements IExtensionModule {
}
