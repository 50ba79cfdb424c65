package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.config.ConfigOnline;

/**
 * The online parameters of the China builds.
 */
public class OnlineConfig implements ConfigOnline {
}
