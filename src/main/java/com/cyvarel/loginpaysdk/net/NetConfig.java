package com.cyvarel.loginpaysdk.net;

/**
 * Server addresses; the user centre's server setting replaces them.
 */
public class NetConfig {

    public static String loginUrl = "https://login.acme.example";
}
