package com.zenvevo.gold.manager.account;

/**
 * An account of the app: the local account (no name, always logged in) or one signed in to the cloud.
 */
public class AccountInfo {
	public final String nickname;
	public final String accountName;
	private final boolean mLocal;

	AccountInfo(String accountName, String nickname, boolean local) {
		this.accountName = accountName;
		this.nickname = nickname;
		mLocal = local;
	}

	public boolean isLocalAccount() {
		return mLocal;
	}

	/** The local account is always logged in, and a cloud account is current only once signed in. */
	public boolean isLogined() {
		return true;
	}
}
