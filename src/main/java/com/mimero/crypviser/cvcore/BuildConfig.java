package com.mimero.crypviser.cvcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.mimero.crypviser.cvcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 246;
  public static final String VERSION_NAME = "2.1.0";
  // Fields from build type: release
  public static final String SIP_SERVER = "sip.messenger.example:444";
  public static final String XMPP_Host = "xmpp.messenger.example";
  public static final String XMPP_Domain = "xmpp.messenger.example";
  public static final int XMPP_HTTPS_Port = 1443;
  public static final int XMPP_Port = 2931;
  public static final boolean PAID_BLOCK_CHAIN = true;
  public static final Boolean enableFabricCrash = true;
  public static final int DATABASE_VERSION = 2;
  public static final String[] BLOCK_CHAIN_REG_SERVER = System.getProperty("security.blockchain.reg", "ws://203.0.113.10:9180,ws://203.0.113.11:9180").split(",");
  public static final String[] BLOCK_CHAIN_SERVER = System.getProperty("security.blockchain.ws", "ws://203.0.113.10:31010,ws://203.0.113.10:41010,ws://203.0.113.10:51010,ws://203.0.113.12:41010,ws://203.0.113.12:51010,ws://203.0.113.13:31010").split(",");
  public static final String[] BLOCK_CHAIN_SERVER_RPC = System.getProperty("security.blockchain.rpc", "http://203.0.113.10:31010/rpc,http://203.0.113.10:41010/rpc,http://203.0.113.10:51010/rpc,http://203.0.113.12:41010/rpc,http://203.0.113.12:51010/rpc,http://203.0.113.13:31010/rpc").split(",");
  public static final int PRICE_SUBSCRIBE = 10;
  public static final int NUM_SUBSCRIBE = 1;
}
