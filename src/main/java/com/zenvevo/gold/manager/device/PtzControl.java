package com.zenvevo.gold.manager.device;

import com.belsalin.netsdk.NetParamDef;
import com.zenvevo.gold.manager.account.Account;

/**
 * Pan, tilt and zoom of one channel. The actions are those of the video screen: 0 stop, 1 up,
 * 2 down, 3 left, 4 right, 9 zoom in, 10 zoom out, 15 auto scan.
 */
public class PtzControl {
	private static final int SPEED = 5;
	private final Channel mChannel;

	PtzControl(Channel channel) {
		mChannel = channel;
	}

	/** Sends the action on the shared timer thread, in the order of the calls; unknown actions are ignored. */
	public void control(int action) {
		final NetParamDef.PTZAction ptzAction = toPtzAction(action);
		if (ptzAction == null) {
			return;
		}
		Account.getTimerPool().execute(new Runnable() {
			@Override
			public void run() {
				mChannel.getParentDevice().getNetCtrl().controlPTZ(mChannel.getIndex(), ptzAction, SPEED, 0);
			}
		});
	}

	static NetParamDef.PTZAction toPtzAction(int action) {
		switch (action) {
			case 0:
				return NetParamDef.PTZAction.PTZ_STOP;
			case 1:
				return NetParamDef.PTZAction.PTZ_UP;
			case 2:
				return NetParamDef.PTZAction.PTZ_DOWN;
			case 3:
				return NetParamDef.PTZAction.PTZ_LEFT;
			case 4:
				return NetParamDef.PTZAction.PTZ_RIGHT;
			case 9:
				return NetParamDef.PTZAction.PTZ_ZOOM_IN;
			case 10:
				return NetParamDef.PTZAction.PTZ_ZOOM_OUT;
			case 15:
				return NetParamDef.PTZAction.PTZ_AUTO_SCAN;
			default:
				return null;
		}
	}
}
