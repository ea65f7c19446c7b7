package com.ixbevia.config;

import android.os.Environment;

import java.io.File;

/**
 * 工具库配置
 */
public class BConfig {
    // 测试标记文件: 存在时第三方统计走测试环境
    public static final String SDCARD_FILE_TEST_LOG = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "ixbevia_test.log";
}
