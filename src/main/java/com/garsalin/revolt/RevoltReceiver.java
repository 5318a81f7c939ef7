package com.garsalin.revolt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsalin.revoltagent.TCPLogClient;

/**
 * This is a Revolt Broadcast Receiver class managed the information about the Network Connections,
 * the termination or installation of the application related to the Revolt Server.
 *
 */
public class RevoltReceiver extends BroadcastReceiver
{

    /**
     * TAG: RevoltMainReceiver
     */
    private static final String TAG = "RevoltReceiver";

    /**
     * Variables which can access to Revolt MainActivity.
     */
    private Main m_main;
    /**
     * Leaves m_main null, so the connectivity branch needs the one-argument constructor.
     */
    public RevoltReceiver () {}
    public RevoltReceiver ( Main mainActivity )
    {
    	m_main = mainActivity;
    }

    /**
     * Fired when Revolt broadcast receiver receives the information about 
     * the installation and deletion related to the Revolt Server.
     * @param Context context, Intent intent 
     *
     */
    @Override
    public void onReceive ( Context context, Intent intent )
    {
        // The intent must carry an action, since a null action makes equals throw.
        String action = intent.getAction ();

        TCPLogClient.jLOG (TAG, "onReceive() action=" + action );
        //---------------------------------------------------------------------------------------
        //  Network change
        //---------------------------------------------------------------------------------------
        if (action.equals ( "android.net.conn.CONNECTIVITY_CHANGE" )) {
        	// Stays 0 unless Wi-Fi, mobile or WiMAX is connected. The checks run in that order and
        	// each one yields 1.
        	int mNetworkType = 0;
        	try {
        		ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService (Context.CONNECTIVITY_SERVICE);
    			// getNetworkInfo returns null for network types the device lacks, hence the null
    			// checks below.
    			NetworkInfo m3G     = connectivityManager.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);    			
    			NetworkInfo mWifi   = connectivityManager.getNetworkInfo (ConnectivityManager.TYPE_WIFI);    			
    			NetworkInfo mWimax  = connectivityManager.getNetworkInfo (ConnectivityManager.TYPE_WIMAX);
    			
        	    if(mWifi != null && mWifi.isConnected ()) 
        	    {
        	            mNetworkType = 1;
        	    } else if ( m3G != null && m3G.isConnected ()) 
        	    {
        	            mNetworkType = 1;
        	    } else if( mWimax != null && mWimax.isConnected ()) 
        	    {
        	            mNetworkType = 1;
        	    } 
    			
    			// Save the value of Connect/Disconnect about network. 
        		// ( 0 : Not Connected / 1 : Connected )
        		
    			m_main.onNetworkState (mNetworkType);
        	
			} catch (Exception e) {
				// Any failure in the connectivity branch shows a toast and leaves Main's stored
				// network state unchanged.
				RvUtil.ToastL ( m_main, "Network_RevoltReceiver" );
			}

		//---------------------------------------------------------------------------------------
        // Fired when the application termination.
        //---------------------------------------------------------------------------------------
        } else if (action.equals ( Intent.ACTION_PACKAGE_REMOVED )) {

        //---------------------------------------------------------------------------------------
        // Fired when the application installation.
        //---------------------------------------------------------------------------------------
        } else if (action.equals ( Intent.ACTION_PACKAGE_ADDED ))
        {

            TCPLogClient.jLOG (TAG,"201 action.equals(intent.ACTION_PACKAGE_ADDED) : AGENT INSTALL COMPLATE");

            // The application package name.
            String packageName = intent.getData ().getSchemeSpecificPart ();
        }
    }
}
