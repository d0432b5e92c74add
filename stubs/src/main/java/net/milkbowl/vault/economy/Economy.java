package net.milkbowl.vault.economy;

/** Stand-in for Vault's economy service: player balances by name. */
public interface Economy {
	/** Fails, leaving the balance as it is, when the amount is more than the balance. */
	EconomyResponse withdrawPlayer(String playerName, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);

	String format(double amount);
}
