package com.minelor.engine.consts;

/** 平台列表 */
public enum PlatformChannel {
	/** 谷歌platform */
	gp_android,
	
	/** 其他非官方平台 */
	Other;
}
