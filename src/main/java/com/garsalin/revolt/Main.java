/*
 * Android activity that hosts the game loader and connects it to Java-side helpers. onCreate
 * starts the log client, fills a purchase-restore table with -1 for each product id, and registers
 * a connectivity receiver whose callbacks set mbNetworkState. It also prepares the RvUtil and
 * GooglePuls helpers and keeps the navigation bar hidden in immersive mode. Most public methods
 * forward straight to one of those two helpers, which are built with this activity. The lifecycle
 * callbacks pass start, stop and activity results on to GooglePuls.
 */
package com.garsalin.revolt;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.savegame.SavesRestoringPortable;
import com.garsalin.revoltagent.TCPLogClient;

public class Main extends LoaderActivity {

	/**
	 * Guards the setup block in onCreate, which runs only while this is false.
	 */
	static boolean s_inited    = false;

 	/**
 	 * Set in onCreate to the instance being created, so static callers reach the current activity.
 	 */
 	public static Main m_Activity = null;

 	//---------------------------------------------------------------------------------------
	private int ITEM_COUNT_TSTORE_REGISTED;
	private final int ITEM_COUNT_TSTORE_RESULT     = 100;
	private final int ITEM_COUNT_TSTORE_REQUEST    = 200;
	//---------------------------------------------------------------------------------------

	/**
     * Revolt Broadcast Receiver
     */
	private        BroadcastReceiver  m_RevoltReceiver;
	
	
	/**
	 * Both helpers are built during field initialization with this activity, so their constructors
	 * run before onCreate.
	 */
	RvUtil 			m_RvUtil		= new RvUtil(this);
	GooglePuls 		m_RvGooglePuls  = new GooglePuls(this);
	
	
	/**
	 * Must match the action that RevoltReceiver.onReceive compares against, or network changes are
	 * ignored.
	 */
	final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	final String PACKAGE_ADD         = "intent.action.PACKAGE_ADDED"; 

	
	//---------------------------------------------------------------------------------------
	// Network status. (true : Connected / false : NotConnected)
	public boolean       mbNetworkState          = false;
	//---------------------------------------------------------------------------------------
	private static final String TAG = "Main";

	/**
	 * Filled by CallVarSendString with the second underscore-separated piece of the string it
	 * receives.
	 */
	public String mBuild_Country_Code;
	public boolean mGameQuit    = false;
	public static String mVarString;
	public int	  m_iBuildType = 0;
	//---------------------------------------------------------------------------------------


	/**
	 * Life cycle of the application. 
	 * @param Bundle savedInstanceState
	 */	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		// Called before super.onCreate, so its work finishes before the loader activity sets
		// itself up.
		SavesRestoringPortable.DoSmth(this);
		super.onCreate (savedInstanceState);
		
		// Assigned before setup because Call_GetPackageName, used below, reads this static field.
		m_Activity = this;
		System.gc();

		// Read an external configuration file.
		LoadTCPLogConfig();
		//---------------------------------------------------------------------------------------		
		if (!Main.s_inited)
		{

			Main.s_inited = false;
			
			// One result slot per product id, so the four ids in RvConfigLocale give four slots.
			ITEM_COUNT_TSTORE_REGISTED	= RvConfigLocale.m_PID.length;
			TCPLogClient.jLOG(TAG, "onCreate(Bundle savedInstanceState) ->Start!!!");
			
	        // 인앱결제 Activity Key 구성
	        mResultIndex		= new int[ITEM_COUNT_TSTORE_REGISTED];

	        // Every slot starts at -1, meaning no restore result, and TStoreItemRestoreResultValue
	        // reports that value until a slot changes.
	        for (int i = 0; i < ITEM_COUNT_TSTORE_REGISTED; i++)
	        	mResultIndex[i] = INVALID_TSTORE_ID_Result_TStore_Restore;

	        m_RvUtil.masil_onCreate();
	        TCPLogClient.jLOG(TAG, "adView.setVisibility (View.INVISIBLE)" );
			// The receiver registered here is unregistered in onDestroy.
			Regist_RevoltReceiver();
	        
			TCPLogClient.jLOG(TAG, "Call_GetPackageName() = " + Call_GetPackageName() );
			
			m_RvUtil.DefaultConfigFile();
			
			m_RvUtil.SetEditText();
			
			// The immersive flags below exist only from API 19 (KITKAT).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setSystemUiVisibilityMode();
				// Reapplies the hiding flags whenever the visibility of the system bars changes,
				// for example after the user swipes the bars in.
				View.OnSystemUiVisibilityChangeListener visibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						setSystemUiVisibilityMode();
					}
				};
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( visibilityChangeListener);
			}
			
			// Receives the saved state so GooglePuls can restore its own state.
			m_RvGooglePuls.OnCreate(savedInstanceState);
			
			LoadAdFullScreen();
		}
	}
	

	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override
	protected void onDestroy ()
	{
		TCPLogClient.jLOG (TAG, "onDestroy() ");
		
		// Close the Broadcast Receiver.
		unregisterReceiver ( m_RevoltReceiver );


		System.gc();
		super.onDestroy ();
	}

	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override
	protected void onStart () {
		super.onStart ();
		TCPLogClient.jLOG(TAG, "OnStart() ");
		m_RvGooglePuls.onStart();
	}


	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override 
	protected void onResume () {
		super.onResume ();

		TCPLogClient.jLOG (TAG, "OnResume() ");
	}


	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override 
	protected void onPause () {
		super.onPause ();

		TCPLogClient.jLOG (TAG, "OnPause() ");
	}


	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override
	protected void onStop () {
		
		super.onStop ();
		
		m_RvGooglePuls.onStop();
		
		TCPLogClient.jLOG (TAG, "OnStop() ");
	}

	@Override
	public void onBackPressed() 
	{
		// Does not call super, so pressing back only logs and the activity stays open.
		TCPLogClient.jLOG (TAG, "onBackPressed() ");
	}

	/**
	 * Life cycle of the application. 
	 * @param none
	 */
	@Override
	protected void onRestart () {
		super.onRestart ();

	}
	
	
	//---------------------------------------------------------------------------------------
	
	public void SystemGc() { System.gc(); }


	private void setSystemUiVisibilityMode(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// The first call sets the hide flags. The second call adds IMMERSIVE_STICKY, so bars
			// the user swipes into view hide again by themselves.
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
     	}
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Regaining focus, for example after a dialog closes, reapplies the hidden-bar mode.
		if (hasFocus)
			setSystemUiVisibilityMode();
	}

	public void HideNavigationUi()
	{
		// Posts the work to the UI thread because view flags must be changed there, so this method
		// can be called from any thread.
		LoaderActivity.m_Activity.runOnUiThread( new Runnable() {

			@Override
			public void run()
			{
				Main.this.setSystemUiVisibilityMode();
			}
		});
	}
	
	//---------------------------------------------------------------------------------------

	/**
	 * Set a log config file.
	 * @param none
	 */
	private void LoadTCPLogConfig() {

		TCPLogClient.InitConfig( RvConfigLocale.LOG_PATH, RvConfigLocale.LOG_XML, "REVOLT");

	}


	//---------------------------------------------------------------------------------------


	// 0. 리볼트에서 사용되는 Function 및 Variables
	//---------------------------------------------------------------------------------------
	public void Regist_RevoltReceiver()
	{
		TCPLogClient.jLOG (TAG, "Regist_RevoltReceiver()");
		IntentFilter filter = new IntentFilter( CONNECTIVITY_CHANGE );
		// Passes this activity in so onReceive can report results through onNetworkState.
		m_RevoltReceiver = new RevoltReceiver(this);
		registerReceiver( m_RevoltReceiver, filter ); 		
	}
	
	public void onNetworkState (int Result )
	{
		// Only 1 counts as connected; RevoltReceiver passes 1 when wifi, mobile or WiMAX is
		// connected and 0 otherwise.
		mbNetworkState = Result == 1;
	}
	
	
	public void CallVarSendString(String s)
	{
		TCPLogClient.jLOG(TAG, "CallVarSendString = " + s);

		mVarString = s;
		// Takes index 1 after splitting on "_", so "a_KR_b" gives "KR". A string with no
		// underscore has no index 1 and throws ArrayIndexOutOfBoundsException.
		mBuild_Country_Code = mVarString.split("_")[1];
	}	
	
	public String Call_RevoltConfigInfo(int index)
	{
		return m_RvUtil.RevoltConfigInfo(index);
	}	
	
	public void Call_Package_Build_Type(int BuildType)
	{
		m_iBuildType = BuildType;
	}	
 
	public void Call_Agent_For_ItemBuy(int Index)
	{
		
	}

	public boolean Call_GameQuit()
	{
		return mGameQuit;
	}	


	public void Call_TstoreSetPoint(int gameCoin)
	{
	
	}	
	

	public void Call_getRankList(int Pkind)
	{

	}
	
	public void Call_GameCenterAuth()
	{
		
	}
	
	public void Call_GameCenterOpen()
	{
		
	}


	
	public void Call_Tstore_BuyedItemList()
	{
		
	}




	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		m_RvGooglePuls.onActivityResult(requestCode, resultCode, data);

	}



	public int TStoreItemRestoreResultValue(final int Index) {
		// Index must lie from 0 to the product count minus one; it returns -1 until that slot is
		// changed.
		return mResultIndex[Index];
	}


	private final int INVALID_TSTORE_ID_Result_TStore_Restore   = -1;
	
	
    // 인앱 결제 응답 코드
    int[] mResultIndex;


	public String Call_GetLogServerAddress()
	{
		
		// Returns "" when no server is set; otherwise it joins path and server with "&", so path
		// "/p" and server "h:9" give "/p&h:9".
		if (TCPLogClient.m_CPP_TCPServer.length() == 0) 
			return "";
		else
			
			return TCPLogClient.m_sPath + "&" + TCPLogClient.m_CPP_TCPServer;
	}

	//---------------------------------------------------------------------------------------

	

	//---------------------------------------------------------------------------------------
	public boolean IsAgentInstallCompleted()
	{		
		// Always reports success.
		return true;
	}
	//---------------------------------------------------------------------------------------


	public boolean Result_NetworkState()
	{
		return mbNetworkState;
	}


	
	// 1. 공용으로 사용되는 Functions
	//---------------------------------------------------------------------------------------
    /**
     * Return Android version. 
     * @return Android version.
     */
    int Call_GetAdroidVersion()
    {
    	// Stays 0 if Build.VERSION.SDK cannot be parsed as an integer.
    	int iVersion = 0;
    	try {
    		iVersion   = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			TCPLogClient.jWARN(TAG, "Call_GetAdroidVersion e = " + e);
		}    	

    	return iVersion;
    }    
        
    String Call_GetPackageName()
    {
    	// Depends on m_Activity, which is set in onCreate, so it must not be called before then.
    	return m_Activity.getPackageName();
    }         
   

	public void ShowSNSLink_CalledByRevolt (String imagePath) {		
		m_RvUtil.ShowSNSLink_ByRevolt( imagePath );
	}

	public String masil_Native2Java(String msg)
	{
		return m_RvUtil.masil_Native2Java(msg);
	}


	public void Call_ReadConfigFile()
	{
		m_RvUtil.Call_ReadConfigFile();
	}

    String Call_GetGooglePlayEmail()
    {
    	return m_RvUtil.GetGooglePlayEmail();
    }

    
    public void Call_ShowEditor(String url)
    {
    	m_RvUtil.ShowEditor(url);
    }

    public String Call_HideEditor()
    {
    	return m_RvUtil.HideEditor();
    }
    
    public String Call_GetPlayname()
    {
    	return m_RvUtil.GetPlayerName();
    }    
    
    public void Call_JP_Skplanet() {
    	// Opens a fixed web address in whatever app handles ACTION_VIEW.
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://game.skplanet.jp")));
    }


    private final Runnable m_Call_LoadAdFullScreen = new Runnable() {

		@Override
		public void run() {

		}
	};

	private final Runnable m_Call_ShowAdFullScreen = new Runnable() {

		@Override
		public void run() {

		}
	};

	/**
	 * Has no body, so the calls in onCreate and elsewhere have no effect.
	 */
	public void  LoadAdFullScreen () {}

	public void ShowAdFullScreen () {}


	public void FinishFullScreen () {

		m_RvUtil.FinishFullScreen();

	}
	
	
	//--------------------------------------------------------------------------------------------------
	// Error reason for a failed payment (always empty).
	private String getErrorReason(final int Index)
	{	
		return "";	
	}
	//--------------------------------------------------------------------------------------------------

	
	public boolean getMatchingCheck()
	{
		return m_RvGooglePuls.getMatchingCheck();
	}
	
	public int getHostIndex()
	{
		return m_RvGooglePuls.getHostIndex();
	}

	public void SendDataUDP(byte[] buf)
	{
		m_RvGooglePuls.SendDataUDP(buf);
	}

	public void SendDataTCP(byte[] buf)
	{
		m_RvGooglePuls.SendDataTCP(buf);
	}

	public void ToSendData(byte[] buf)
	{
		m_RvGooglePuls.ToSendData(buf);
	}

	public void ToSend(int i)
	{
		m_RvGooglePuls.ToSend(i);
	}

	public void FriendInvite()
	{
		m_RvGooglePuls.FriendInvite();
	}
	
	public void Quickmatch(int level)
	{
		m_RvGooglePuls.Quickmatch(level);
	}

	public void InviteBox()
	{
		m_RvGooglePuls.InviteBox();
	}

	public byte[] ReceiveData()
	{ 
		// Returns whatever GooglePuls hands back; this class keeps no buffer of its own.
		return m_RvGooglePuls.ReceiveData();
	}

	public void GooglePulsLogin()
	{
		m_RvGooglePuls.GooglePulsLogin();
	}
	
	public void GooglePulsLogout()
	{
		m_RvGooglePuls.GooglePulsLogout();
	}

	public void ShowLeaderboards()
	{
		m_RvGooglePuls.ShowLeaderboards();
	}

	public void setLeaderboardsPoint(String p)
	{
		m_RvGooglePuls.setLeaderboardsPoint(p);
	}

	public void ShowAchievement()
	{
		m_RvGooglePuls.ShowAchievement();
	}

	public void setAchievementUnLock(String p)
	{
		m_RvGooglePuls.setAchievementUnLock(p);
	}
	
	public void setAchievementCount(String p)
	{
		m_RvGooglePuls.setAchievementCount(p);
	}
	
	public boolean isGooglePulsSignedIn()
	{
		return m_RvGooglePuls.isGooglePulsSignedIn();
	}

	public void setMyDBIdex(int i)
	{
		m_RvGooglePuls.setMyDBIdex(i);
	}

	public void setMemory(int m)
	{
		m_RvGooglePuls.setMemory(m);
	}
		
	public void SetUserLevel(int l)
	{
		m_RvGooglePuls.SetUserLevel(l);
	}

	public boolean NewInviteCheck()
	{
		return m_RvGooglePuls.NewInviteCheck();
	}

	public void MultiPlayleaveRoom()
	{
		m_RvGooglePuls.MultiPlayleaveRoom();
	}

	public void HideProgress()
	{
		m_RvGooglePuls.HideProgress();
	}
}
//-------------------------------------------------------------------------------------------------------------------------------------------------------
// End of Class
//-------------------------------------------------------------------------------------------------------------------------------------------------------
