/*
 * Holds game settings: two fixed feature flags, the fixed release platform channel, and a Google
 * billing flag that starts false and is set at runtime through setSupportGoogleBilling.
 */
package com.minelor.engine.consts;

/**
 * @category 跟游戏相关的配置 
 */
public class GameConfig {
    public static final boolean NEED_CHECK_SIZE = false;
    
    public static final boolean NEED_REFRESH_SYS_LOCALE = false;

    /** 当前发布平台 */
    private static final PlatformChannel channel = PlatformChannel.gp_android;
    
    private static boolean supportGoogleBilling = false;

    public static PlatformChannel getPlatformChannel() {
    	return channel;
    }
    
	public static boolean isSupportGoogleBilling() {
		return supportGoogleBilling;
	}

	public static void setSupportGoogleBilling(boolean supportGooglePlayPayment) {
		GameConfig.supportGoogleBilling = supportGooglePlayPayment;
	}
    
}
