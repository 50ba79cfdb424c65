package com.zenrimex.cyvabex.config;

/**
 * The online parameters of the default builds; the values themselves come through ConfigManager.
 */
public class OnlineConfigImpl implements ConfigOnline {
}
