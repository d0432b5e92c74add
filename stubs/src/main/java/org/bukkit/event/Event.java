package org.bukkit.event;

/** Stand-in for an event handed to the listeners' @EventHandler methods; a listener may cancel it. */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
