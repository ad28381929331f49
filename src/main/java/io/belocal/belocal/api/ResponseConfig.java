/*
 * Reply of getConfig, wrapping the app's settings in config.
 */
package io.belocal.belocal.api;

import io.belocal.belocal.models.Config;

public class ResponseConfig {
    public Config config;
}
