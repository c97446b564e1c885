package com.prinolia.jcps.app;

import androidx.core.content.FileProvider;

/**
 * 文件共享提供器。
 */
public class AppFileProvider extends FileProvider {

}
