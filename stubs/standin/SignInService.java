package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud sign-in service (a server that can't be had here). Accounts are registered
 * on it by the start or a test; they sign in with their password, and every other login is refused.
 */
public final class SignInService {
	private static final Map<String, String[]> sAccounts = new HashMap<>();

	private SignInService() {
	}

	/** Registers (or replaces) an account with its password and nickname. */
	public static synchronized void register(String accountName, String password, String nickname) {
		sAccounts.put(accountName, new String[] {password, nickname});
	}

	/** @return the account's nickname, or null when the name or password is refused */
	public static synchronized String signIn(String accountName, String password) {
		String[] account = sAccounts.get(accountName);
		return (account != null && account[0].equals(password)) ? account[1] : null;
	}
}
