package com.dramerel.utils;

/**
 * 延时执行，即upimage库的DelayUtil
 */
public class DelayUtil extends com.galvetia.upimage.DelayUtil {
}
