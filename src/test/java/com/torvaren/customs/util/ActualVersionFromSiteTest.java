package com.torvaren.customs.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * The update check reads the newest release of the update site (setting updates.url; stand-in data stubs/standin-data/updates.tsv).
 */
public class ActualVersionFromSiteTest {

	@Test
	public void newestReleaseOrEmptyWhenTheSiteIsDown() throws Exception {
		HttpServer server = StandIns.start(0);
		System.setProperty("updates.url", "http://localhost:" + server.getAddress().getPort() + "/rest/software/updates");
		try {
			assertEquals("221", Util.getActualVersionFromSite());
			// With the server stopped, the check returns an empty string rather than throwing.
			server.stop(0);
			assertEquals("", Util.getActualVersionFromSite());
		} finally {
			// Also reached when an assert fails before the first stop.
			server.stop(0);
			System.clearProperty("updates.url");
		}
	}
}
