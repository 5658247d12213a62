package com.midator.platform.services.exchange;

import com.midator.platform.services.exchange.exceptions.AutodiscoverException;
import com.midator.platform.services.exchange.exceptions.ServiceException;
import com.midator.platform.services.exchange.protocols.ExchangeProtocol;

import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Outlook provider (POX) autodiscover: finds the web service URL of a mailbox by POSTing to the
 * configured .../autodiscover/autodiscover.xml URL.
 */
public class AutodiscoverService {

	/**
	 * HTTP and Account redirects count together, so there are at most eleven requests: the first
	 * plus ten redirects.
	 */
	static final int MAX_REDIRECTS = 10;

	private static final String REQUEST_SCHEMA = "http://schemas.microsoft.com/exchange/autodiscover/outlook/requestschema/2006";
	private static final String RESPONSE_SCHEMA = "http://schemas.microsoft.com/exchange/autodiscover/outlook/responseschema/2006a";

	private final Logger logger = LoggerFactory.getLogger(AutodiscoverService.class);

	/**
	 * url is also the origin against which redirectTarget checks plain-HTTP redirects.
	 */
	private final String url;
	private final String user;
	private final String password;

	public AutodiscoverService(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Asks autodiscover for the mailbox's settings, following redirectAddr (another address),
	 * redirectUrl and HTTP redirects (another URL) at most {@value #MAX_REDIRECTS} times. The
	 * account's protocol is the EXCH one with an EwsUrl, else EXPR, else any with an EwsUrl.
	 *
	 * @throws AutodiscoverException the reply holds an Error, has no EwsUrl or redirects too often
	 * @throws ServiceException      the server cannot be reached or answers with an HTTP error
	 */
	public OutlookProvider autodiscoverOutlookProvider(String email) throws ServiceException, AutodiscoverException {
		String target = url;
		String address = email;
		for (int hop = 0; hop <= MAX_REDIRECTS; hop++) {
			// The request is rebuilt on every hop because a redirectAddr changes the address. The
			// address is escaped, but the schema constants are inserted unescaped.
			String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<Autodiscover xmlns=\"" + REQUEST_SCHEMA + "\"><Request>"
					+ "<EMailAddress>" + EwsTransport.escape(address) + "</EMailAddress>"
					+ "<AcceptableResponseSchema>" + RESPONSE_SCHEMA + "</AcceptableResponseSchema>"
					+ "</Request></Autodiscover>";
			EwsTransport.Reply reply;
			try {
				// No SOAPAction, because POX autodiscover is a plain XML POST.
				reply = EwsTransport.post(target, user, password, request, null);
			} catch (IOException e) {
				throw new ServiceException("Autodiscover at " + target + " failed: " + e.getMessage(), "ErrorConnectionFailed", null, e);
			}
			logger.debug("Autodiscover {} for {}: HTTP {}", target, address, reply.status);
			// A 3xx reply without a Location header does not redirect; it falls through to the
			// Error and status checks below.
			if (reply.status >= 300 && reply.status < 400 && reply.location != null) {
				target = redirectTarget(target, reply.location);
				continue;
			}
			Document document = EwsTransport.parse(reply.body);
			Element response = document == null ? null : EwsTransport.find(document, "Response");
			Element error = response == null ? null : EwsTransport.child(response, "Error");
			// An Error element wins over the HTTP status, so a non-200 reply that carries one
			// reports its autodiscover error code.
			if (error != null) {
				throw new AutodiscoverException(EwsTransport.text(error, "ErrorCode"), EwsTransport.text(error, "Message"),
						EwsTransport.text(error, "DebugData"));
			}
			if (reply.status != 200) {
				throw new ServiceException("Autodiscover at " + target + " answered HTTP " + reply.status, "HTTP_" + reply.status, reply.text(), null);
			}
			Element account = response == null ? null : EwsTransport.child(response, "Account");
			if (account == null) {
				throw new AutodiscoverException("InvalidResponse", "Autodiscover reply without Account", reply.text());
			}
			String action = EwsTransport.text(account, "Action");
			// The element is read before the action is checked; for actions other than the two
			// redirects the value is not used.
			String redirect = EwsTransport.text(account, "redirectAddr".equalsIgnoreCase(action) ? "RedirectAddr" : "RedirectUrl");
			if ("redirectAddr".equalsIgnoreCase(action) || "redirectUrl".equalsIgnoreCase(action)) {
				if (redirect == null || redirect.isEmpty()) {
					throw new AutodiscoverException("InvalidResponse", "Autodiscover " + action + " without a target", reply.text());
				}
				if ("redirectAddr".equalsIgnoreCase(action)) {
					// Only the address changes; the next request goes to the same target.
					address = redirect;
				} else {
					target = redirectTarget(target, redirect);
				}
				continue;
			}
			ExchangeProtocol protocol = protocol(account);
			if (protocol == null) {
				throw new AutodiscoverException("NoEwsUrl", "Autodiscover gave no EwsUrl for " + address, reply.text());
			}
			return new OutlookProvider(new OutlookAccount(protocol));
		}
		// Reached only when every one of the eleven requests ended in a redirect.
		throw new AutodiscoverException("TooManyRedirects", "Autodiscover redirected more than " + MAX_REDIRECTS + " times", target + " " + address);
	}

	/**
	 * Resolves location against the current hop, so relative Locations work. A malformed location
	 * makes URI.create throw an unchecked IllegalArgumentException that is not wrapped.
	 */
	private String redirectTarget(String from, String location) throws AutodiscoverException {
		// Same origin is judged against the configured url, not the previous hop. Any https target
		// passes; http passes only with the configured scheme and host.
		URI base = URI.create(url);
		URI next = URI.create(from).resolve(location);
		boolean sameOrigin = next.getScheme() != null && next.getScheme().equalsIgnoreCase(base.getScheme())
				&& next.getHost() != null && next.getHost().equalsIgnoreCase(base.getHost());
		if (!"https".equalsIgnoreCase(next.getScheme()) && !sameOrigin) {
			throw new AutodiscoverException("InvalidRedirect", "Autodiscover redirected to a disallowed target", next.toString());
		}
		return next.toString();
	}

	/**
	 * Ranks are EXCH 3, EXPR 2, any other type 1. Because the comparison is strict, the first
	 * protocol of equal rank is kept. Returns null when no protocol has an EwsUrl.
	 */
	private static ExchangeProtocol protocol(Element account) {
		Element chosen = null;
		int rank = 0;
		for (Element protocol : EwsTransport.children(account, "Protocol")) {
			String ewsUrl = EwsTransport.text(protocol, "EwsUrl");
			if (ewsUrl == null || ewsUrl.isEmpty()) {
				continue;
			}
			String type = EwsTransport.text(protocol, "Type");
			int protocolRank = "EXCH".equalsIgnoreCase(type) ? 3 : "EXPR".equalsIgnoreCase(type) ? 2 : 1;
			if (protocolRank > rank) {
				rank = protocolRank;
				chosen = protocol;
			}
		}
		return chosen == null ? null
				: new ExchangeProtocol(EwsTransport.text(chosen, "EwsUrl"), EwsTransport.text(chosen, "ServerVersion"));
	}
}
