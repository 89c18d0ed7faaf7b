/*
 * Lists payment channels, each tied to a fixed integer code; value() returns the code and
 * valueOf(int) maps a code back to its constant.
 */
package com.minelor.engine.consts;

public enum PaymentChannel {
    /** 中国移动 */
    QIHU_CHINA_MOBILE(0),
    /** 中国联通 */
    QIHU_CHINA_UNICOM(1),
    /** 中国电信 */
    QIHU_CHINA_TELECOM(2),
    /** 骏网支付 */
    QIHU_JUNWANG(3),
    /** 支付宝 */
    QIHU_ALIPAY(4),
    ;
    
    private int value = 0;  
    private PaymentChannel (int value) {  
        this.value = value;  
    }
    
    /**
     * Overloads the built-in valueOf(String) by integer code. Codes outside 0 to 4 return null
     * instead of throwing, so callers must check for null; for example, 3 gives QIHU_JUNWANG and 7
     * gives null.
     */
    public static PaymentChannel valueOf(int value) {
        PaymentChannel c;
        switch (value) {  
            case 0 :  
            	c = QIHU_CHINA_MOBILE;  
                break;  
            case 1 :  
            	c = QIHU_CHINA_UNICOM;
            	break;
            case 2 :  
            	c = QIHU_CHINA_TELECOM;
            	break;
            case 3 :  
            	c = QIHU_JUNWANG;
            	break;
            case 4 :  
            	c = QIHU_ALIPAY;
            	break;
            default :
            	c = null;
                break;  
        }
        return c;
    }
    
    public int value() {  
        return this.value;  
    }
}
