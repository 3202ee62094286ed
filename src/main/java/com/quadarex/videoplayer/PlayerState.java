/*
 * Has three plain constants and no fields or methods.
 */
package com.quadarex.videoplayer;

/**
 * State of the player as the activity tracks it.
 */
public enum PlayerState {
	PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
}
