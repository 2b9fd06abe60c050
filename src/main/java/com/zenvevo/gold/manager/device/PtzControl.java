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
		for (NetParamDef.PTZAction ptzAction : NetParamDef.PTZAction.values()) {
			if (ptzAction.getValue() == action) {
				return ptzAction;
			}
		}
		return null;
	}
}
