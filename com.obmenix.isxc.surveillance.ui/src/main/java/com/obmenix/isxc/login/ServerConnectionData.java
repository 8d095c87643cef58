/*
 * Keeps one lazily built snapshot of the logged-in user's name and admin flag, read from the
 * management server on the first getInstance call.
 */
package com.obmenix.isxc.login;

import com.obmenix.isxc.server.ManagementServer;

/**
 * The connection to the management server: who is logged in.
 */
public class ServerConnectionData {

	/**
	 * The logged-in user.
	 */
	public static class User {
		private final String name;
		private final boolean admin;

		public User(String name, boolean admin) {
			this.name = name;
			this.admin = admin;
		}

		public String getName() {
			return name;
		}

		public boolean isAdmin() {
			return admin;
		}
	}

	private static ServerConnectionData instance;

	private final User user;

	private ServerConnectionData(User user) {
		this.user = user;
	}

	/**
	 * Synchronized so that only one instance is built; the user is read once, so later changes on
	 * the server are not seen here.
	 */
	public static synchronized ServerConnectionData getInstance() {
		if (instance == null) {
			ManagementServer server = ManagementServer.getInstance();
			instance = new ServerConnectionData(new User(server.getUserName(), server.isAdmin()));
		}
		return instance;
	}

	public User getUser() {
		return user;
	}
}
