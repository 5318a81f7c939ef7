package com.garsalin.revolt;

/**
 * Config Class for the Revolt
 */
public final class RvConfigLocale 
{
    /**
     * App Id.
     */
    public static final String m_AID          = "YOUR_APP_ID";
    /**
     * Product Ids.
     */
    public static final String m_PID []        = 
		{
    		 "0901200223"
    		,"0901200224"
    		,"0901200225"
    		,"0901200226"
		};

    // 1.Google Project Id.
    public static final String REVOLT_GCM_SENDER_ID            = "YOUR_GCM_SENDER_ID";

    // 2.Revolt Agent Package Name.
    public static final String REVOLT_AGENT_PACKAGE_NAME       = "com.garsalin.revoltagent_dev";

    // 3.Default Value.
    public static final String LOG_PATH                        ="/@log/";
    /**
     * Passed with LOG_PATH to TCPLogClient.InitConfig at the start of Main.onCreate, before any
     * logging.
     */
    public static final String LOG_XML                         ="revolt_log_config.xml";

}
