package com.zenrimex.cyvabex.config;

/**
 * The online parameters service of a build, as JusHelper hands it out.
 */
public interface ConfigOnline {
}
