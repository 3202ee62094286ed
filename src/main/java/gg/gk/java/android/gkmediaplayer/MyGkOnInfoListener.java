/*
 * Forwards info codes 802, 701 and 702 from the software-decoding player to the outer info
 * listener with the same code and extra. All other codes are ignored.
 */
package gg.gk.java.android.gkmediaplayer;

class MyGkOnInfoListener implements GKMediaPlayer.OnInfoListener {

	final GMediaPlayer mediaPlayer;
	
	MyGkOnInfoListener(GMediaPlayer gMediaPlayer) {
		this.mediaPlayer = gMediaPlayer;
	}
	
	@Override
	public boolean onInfo(GKMediaPlayer mp, int what, int extra) {
		switch (what) {
			case 802:
				if (mediaPlayer.mOnInfoListener != null) {
					mediaPlayer.mOnInfoListener.onInfo(mediaPlayer, 802, extra);
				}
				break;
			case 701:
				if (mediaPlayer.mOnInfoListener != null) {
					mediaPlayer.mOnInfoListener.onInfo(mediaPlayer, 701, extra);
				}
				break;
			case 702:
				if (mediaPlayer.mOnInfoListener != null) {
					mediaPlayer.mOnInfoListener.onInfo(mediaPlayer, 702, extra);
				}
				break;
			}
		// Returns false for every code, whether forwarded or not.
		return false;
	}

}
