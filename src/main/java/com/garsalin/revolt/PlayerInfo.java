/*
 * Holds one player's id string, memory value and database index; the no-argument constructor gives
 * an empty id and zeros.
 */
package com.garsalin.revolt;

class PlayerInfo
{  
	String mPlayerID;
    int    mMemory;
    int    mPlayerDBIdex;

    public PlayerInfo(){   
        mPlayerID     = "";
        mMemory       = 0;
        mPlayerDBIdex = 0;
    }   
    
    public PlayerInfo(String ID, int memory, int PlayeDBIdex){   
        this.mPlayerID     = ID;
        this.mMemory       = memory;
        this.mPlayerDBIdex = PlayeDBIdex;
    }     
}
