/*
 * Keeps one logged-in HTTP session with the site, and a newest-first list of the ticker stories
 * fetched through it, in static fields shared by every caller. getFticker is the entry point.
 * While no page token is held, it runs login, which gets a cookie and a form token from the login
 * page, posts the credentials and reads the profile id and page token from the home page. It then
 * fetches one ticker page and splices its stories in at the front or the back. Every request goes
 * through execute, and any failure resets all of this state.
 */
package it.seldevan.fticker.client;

import it.seldevan.fticker.FTickerService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client of the site: logs in with the credentials it is given, reads the profile, then downloads
 * the ticker a page at a time and keeps every entry it has seen, newest first. The logged-in client
 * and its cookies are kept between calls until resetClient(). The site's address is the system
 * property fticker.site.
 */
public class Ticker {

	public static final String SITE_PROPERTY = "fticker.site";
	private static final String DEFAULT_SITE = "https://www.facebook.com";

	/**
	 * Each pattern is used through find, which takes group 1 of its first match only.
	 */
	private static final Pattern LOGIN_TOKEN = Pattern.compile("name=\"token\" value=\"([^\"]*)\"");
	private static final Pattern PROFILE_ID = Pattern.compile("data-profile=\"([^\"]+)\"");
	private static final Pattern PAGE_TOKEN = Pattern.compile("data-page-token=\"([^\"]+)\"");
	/**
	 * Group 1 is the story's numeric id, which becomes the newest or oldest cursor; the lazy .*?
	 * with DOTALL ends a story at its first closing div, even across lines.
	 */
	private static final Pattern STORY = Pattern.compile(
			"<div class=\"tickerStory\" data-story=\"(\\d+)\">.*?</div>", Pattern.DOTALL);
	private static final String TOO_MANY_TRIES = "id=\"login_blocked\"";

	private static FTickerService service;
	/**
	 * Empty rather than null, so the login form never carries a null value before setCredentials
	 * is called.
	 */
	private static String username = "";
	private static String password = "";

	/**
	 * Held from login until resetClient; its cookie store carries the session to every later
	 * request.
	 */
	private static DefaultHttpClient client;
	private static String profileId;
	/**
	 * Null means no logged-in session: getFticker logs in whenever it is null, and only login sets
	 * it.
	 */
	private static String pageToken;
	/**
	 * Newest first: newer pages go in at index 0 and older pages at the end.
	 */
	private static final LinkedList<String> entries = new LinkedList<String>();
	/**
	 * Ids of the first and last entries held, sent as the newer= and older= cursors; they are
	 * digit strings matched by STORY, so they go into the URL without encoding.
	 */
	private static String newest;
	private static String oldest;

	public static void setService(FTickerService fTickerService) {
		service = fTickerService;
	}

	public static synchronized void setCredentials(String user, String pass) {
		username = user;
		password = pass;
	}

	/**
	 * Logs in if no client is logged in, then downloads the entries newer than the newest one held
	 * (or older than the oldest one) and returns the HTML of all the entries held. Returns null when
	 * the login is refused, the site can't be reached or its answer is not the expected one.
	 */
	public static synchronized String getFticker(boolean newer) {
		try {
			// A refused login returns false after login has reported why; resetting drops the
			// half-built client so the next call starts over.
			if (pageToken == null && !login()) {
				resetClient();
				return null;
			}
			// service must have been set through setService before the first call, since every
			// step reports through it.
			service.notifyStatus(FTickerService.FTICKER_STATUS_DOWNLOADING_STREAM);
			String url = site() + "/ticker?profile=" + encode(profileId) + "&token=" + encode(pageToken);
			// The first page after a login or reset carries no cursor, so the site's latest
			// stories come back.
			if (!entries.isEmpty()) {
				url += newer ? "&newer=" + newest : "&older=" + oldest;
			}
			List<String> page = new ArrayList<String>();
			Matcher story = STORY.matcher(execute(new HttpGet(url)).getContent());
			String first = null;
			String last = null;
			// The page is taken to list newest first: the first id becomes newest and the last one
			// oldest. Example: with nothing held, a page 12..8 sets newest 12 and oldest 8; an
			// older pull then sends older=8, and a page 7..3 moves oldest to 3 and is appended.
			while (story.find()) {
				page.add(story.group());
				if (first == null) {
					first = story.group(1);
				}
				last = story.group(1);
			}
			// An empty page changes nothing, and the entries already held are still returned.
			if (!page.isEmpty()) {
				// On the first page both cursors are set; after that, only the end that was
				// extended moves.
				if (entries.isEmpty() || !newer) {
					oldest = last;
				}
				if (entries.isEmpty() || newer) {
					newest = first;
				}
				entries.addAll(newer ? 0 : entries.size(), page);
			}
			service.notifyStatus(FTickerService.FTICKER_STATUS_STREAM_DOWNLOADED);
			StringBuilder html = new StringBuilder();
			for (String entry : entries) {
				html.append(entry);
			}
			return html.toString();
		} catch (ConnectionException | FTickerServiceException e) {
			resetClient();
			return null;
		}
	}

	/**
	 * Drops the client with its cookies, the tokens and the entries held: the next call logs in anew.
	 */
	public static synchronized void resetClient() {
		if (client != null) {
			// Shutting the connection manager down frees its connections; the old client can't be
			// used afterwards.
			client.getConnectionManager().shutdown();
		}
		client = null;
		profileId = null;
		pageToken = null;
		entries.clear();
		newest = null;
		oldest = null;
	}

	private static boolean login() throws ConnectionException, FTickerServiceException {
		service.notifyStatus(FTickerService.FTICKER_STATUS_START);
		// A fresh client has an empty cookie store, so the GET below must be the one that sets a
		// cookie.
		client = new DefaultHttpClient();
		service.notifyStatus(FTickerService.FTICKER_STATUS_COOKIE_NOT_SET);
		HttpPage loginPage = execute(new HttpGet(site() + "/login"));
		// No cookie from the login page means the site's answer isn't the expected one.
		if (client.getCookieStore().getCookies().isEmpty()) {
			throw new FTickerServiceException();
		}
		service.notifyStatus(FTickerService.FTICKER_STATUS_COOKIE_SET);

		service.notifyStatus(FTickerService.FTICKER_STATUS_LOGGING);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("email", username));
		form.add(new BasicNameValuePair("pass", password));
		// The hidden token from this same login page must go back with the form; find throws if
		// the page has none.
		form.add(new BasicNameValuePair("token", find(LOGIN_TOKEN, loginPage)));
		HttpPost post = new HttpPost(site() + "/login");
		try {
			// This constructor declares UnsupportedEncodingException, which is an IOException.
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		} catch (IOException e) {
			throw new FTickerServiceException();
		}
		// HttpClient's default redirect strategy follows a 302 only for GET and HEAD, so this
		// answer keeps its 302 status.
		HttpPage answer = execute(post);
		// The site redirects to the home page once the credentials are accepted.
		if (answer.getResponseCode() != 302) {
			// Any other code, such as 200 with the login page shown again, counts as refused; the
			// blocked marker in that page tells the two refusals apart.
			service.notifyStatus(answer.getContent().contains(TOO_MANY_TRIES)
					? FTickerService.FTICKER_STATUS_LOGGING_TOO_OFTEN
					: FTickerService.FTICKER_STATUS_LOGGED_KO);
			return false;
		}
		service.notifyStatus(FTickerService.FTICKER_STATUS_LOGGED);

		service.notifyStatus(FTickerService.FTICKER_STATUS_ANALYZING_PROFILE);
		HttpPage home = execute(new HttpGet(site() + "/home"));
		// Both values come from the home page; if either is missing, find throws and getFticker
		// resets everything.
		profileId = find(PROFILE_ID, home);
		pageToken = find(PAGE_TOKEN, home);
		return true;
	}

	private static HttpPage execute(HttpUriRequest request) throws ConnectionException {
		HttpPage page;
		try {
			// Uses the client built by login, so it must not run before login has set client.
			page = TanazaEntityUtils.getHttpPage(client.execute(request));
		} catch (IOException e) {
			throw new ConnectionException();
		}
		// Codes of 400 and up become the same exception as an I/O failure; redirects and other
		// codes are returned for the caller to judge.
		if (page.getResponseCode() >= 400) {
			throw new ConnectionException();
		}
		return page;
	}

	private static String find(Pattern pattern, HttpPage page) throws FTickerServiceException {
		Matcher matcher = pattern.matcher(page.getContent());
		if (!matcher.find()) {
			throw new FTickerServiceException();
		}
		return matcher.group(1);
	}

	private static String encode(String value) throws FTickerServiceException {
		try {
			// URLEncoder.encode with a charset name declares UnsupportedEncodingException, caught
			// here as an IOException.
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new FTickerServiceException();
		}
	}

	private static String site() {
		// Read on every request, so a change to the property takes effect on the next call without
		// a reset.
		return System.getProperty(SITE_PROPERTY, DEFAULT_SITE);
	}
}
