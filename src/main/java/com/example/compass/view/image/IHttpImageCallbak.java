/*
 * Implemented by callers of loadHttpImage to hear about load state changes.
 */
package com.example.compass.view.image;

/**
 * 图片加载成功或者失败的信息回调
 *
 */
public interface IHttpImageCallbak {
	public void httpImageStatedChange(int state);
}
