package net.milkbowl.vault.economy;

/** Stand-in for Vault's answer to a withdrawal or deposit: the amount, the balance after, success. */
public class EconomyResponse {
	public final double amount;
	public final double balance;
	private final boolean success;

	public EconomyResponse(double amount, double balance, boolean success) {
		this.amount = amount;
		this.balance = balance;
		this.success = success;
	}

	public boolean transactionSuccess() {
		return success;
	}
}
