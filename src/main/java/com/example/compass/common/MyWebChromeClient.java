package com.example.compass.common;

import android.webkit.WebChromeClient;

/**
 * 商城网页的浏览器事件，各页面按需覆盖（如加载进度）
 */
public class MyWebChromeClient extends WebChromeClient {
}
