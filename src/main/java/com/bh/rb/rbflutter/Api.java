/*
 * Constants for the app's server domain, host, base address and share action name.
 */
package com.bh.rb.rbflutter;

public interface Api {
    String APP_DOMAIN = "https://api.example/erp-app/";
    String APP_HOST = "api.example";
    String APP_SERVER = "https://api.example";
    String SHARE_ACTION = "appShareRegisterPlain";
}
