/*
 * Fetches the app configuration from the API and caches it in a static field, so later get calls
 * answer from the cache. The profile sections, currencies and current currency come from that
 * config. getCurrentCurrencySymbol falls back to "$" until a config has loaded.
 */
package io.belocal.belocal.models;

import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseConfig;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Config {
    public ArrayList<ProfileSection> ProfileSections;
    public ArrayList<Currency> Currencies;
    public Currency CurrentCurrency;

    private static Config currentConfigInstance = null;

    public static void get(final OnConfigListener callback) {
        // A cached config is delivered synchronously on the caller's thread, before get returns.
        if (currentConfigInstance != null) {
            callback.onReceive(currentConfigInstance);
        } else {

            Core.getApiClient().getConfig(new Callback<ResponseConfig>() {
                @Override
                public void success(ResponseConfig responseConfig, Response response) {
                    currentConfigInstance = responseConfig.config;
                    callback.onReceive(currentConfigInstance);
                }

                // A failure caches nothing, so the next get call sends the request again.
                @Override
                public void failure(RetrofitError error) {
                    callback.onError();
                }
            });
        }
    }

    public static String getCurrentCurrencySymbol() {
        // Once a config is loaded, CurrentCurrency must be set, because its symbol is read
        // directly.
        return currentConfigInstance != null ? currentConfigInstance.CurrentCurrency.symbol : "$";
    }

    public class Currency {
        public String name;
        public String symbol;
        public String description;
    }

    public interface OnConfigListener {
        void onReceive(Config config);

        void onError();
    }

    public static class ProfileSection {
        public String action;
        public String title;
        public String url;

        public ProfileSection(String action, String url, String title) {
            this.action = action;
            this.title = title;
            this.url = url;
        }
    }
}
