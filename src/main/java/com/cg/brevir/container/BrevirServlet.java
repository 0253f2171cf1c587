/*
 * Serves SOAP requests over HTTP POST. init records the deployed WAR directory, then builds a
 * ProcessorFactory from a global-database-backed letak cache, a blob downloader and a fallback PDF
 * source, and looks up the server core. Each doPost logs the request and client certificate,
 * collects X-CGM- headers into a LoginInfoWrapper, and asks the factory for a processor that
 * matches the SOAPAction header. It buffers that processor's UTF-8 output in memory so the
 * response length can be set before the body is written. destroy closes the shared letak loader,
 * which is created only in init, so init must succeed before doPost can work.
 */
package com.cg.brevir.container;

import cg.cz.servercore.IServerCore1;

import com.cg.brevir.server.IWebRequestProcessor;
import com.cg.brevir.server.ProcessorFactory;
import com.cg.brevir.server.netdoserver.get.downloader.LsmBlobDownloader;
import com.cg.brevir.server.netdoserver.get.letak.CompositLetakExtractor;
import com.cg.brevir.server.netdoserver.get.letak.LocalCompositeLetakCacheExtractor;
import com.cg.brevir.server.netdoserver.get.letak.LocalDbLetakCacheExtractor;
import com.cg.brevir.session.LoginInfoWrapper;
import com.cg.brevir.support.RuntimeUtils;
import com.cg.brevir.support.WarPathResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrevirServlet extends HttpServlet {
	static final String MODULE_NAME = "brevir";

	private static final long serialVersionUID = 1L;

	private final Logger logger = LoggerFactory.getLogger(BrevirServlet.class);

	private IServerCore1 core;

	private ProcessorFactory processorFactory;
	/**
	 * Created eagerly so init can set its path and hand this same instance to the factory.
	 */
	private WarPathResolver warPathResolver = new WarPathResolver();
	/**
	 * The factory's single CompositLetakExtractor; here it is used only so destroy can close it.
	 */
	private CompositLetakExtractor loader;

	public void init(ServletConfig config) throws ServletException {
		logger.debug(String.format("+init"));
		super.init(config);

		{ // Odvození cesty k datovému adresáři
			String warPath = config.getServletContext().getRealPath("");
			logger.debug(String.format("REALPATH|%s", warPath));
			// Set before the factory is built, because the factory and its selectors receive this
			// same resolver.
			warPathResolver.setWarPath(warPath);
		}

		// One global DataSource backs the local letak cache for all requests.
		DataSource pgds = RuntimeUtils.createGlobalDb();
		LocalCompositeLetakCacheExtractor.ILocalDbLetakCacheExtractor brevirBlobLocalCache = new LocalDbLetakCacheExtractor(pgds);
		LsmBlobDownloader downloader = new LsmBlobDownloader();
		// Passed as the fallback downloader; it serves the bundled missing_letak.pdf whatever id
		// it is given.
		CompositLetakExtractor.ILetakDownloader missingLetakDownloader = new MissingLetakDownloader(config);
		processorFactory = new ProcessorFactory(
				warPathResolver, 
				downloader,
				brevirBlobLocalCache,
				missingLetakDownloader);
		loader = processorFactory.getLoader();

		logger.debug("loading servercore");

		try {
			core = RuntimeUtils.getServerCore();
		} catch (NamingException e) {
			logger.error("Selhalo získání servercore");
			throw new ServletException("Selhalo získání servercore", e);
		}

		logger.debug(String.format("-init"));
	}
	
	public void destroy() {
		// loader is still null if init failed before the factory was built, hence the check.
		if (loader != null) {
			loader.close();
		}
		core = null;
		super.destroy();
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.debug("+doPost");

		logger.debug(String.format("getServletPath:%s", request.getServletPath()));
		logger.debug(String.format("getRequestURI:%s", request.getRequestURI()));
		logger.debug(String.format("getContextPath:%s", request.getContextPath()));
		logger.debug(String.format("getPathInfo:%s", request.getPathInfo()));
		logger.debug(String.format("getRequestURL:%s", request.getRequestURL()));

		// TODO: kontrola Certifikátu
		X509Certificate[] certs = (X509Certificate[]) request
				.getAttribute("javax.servlet.request.X509Certificate");

		if (null != certs && certs.length > 0 && certs[0] != null) {
			logger.debug("*** Client Certificate ***");
			logger.debug(String.format("SubjectDN:%s", certs[0].getSubjectDN()));
			logger.debug(String.format("IssuerDN:%s", certs[0].getIssuerDN()));
			logger.debug(String.format("SerialNumber:%s", certs[0].getSerialNumber()));
			logger.debug(String.format("NotAfter:%s", certs[0].getNotAfter()));
			logger.debug(String.format("NotBefore:%s", certs[0].getNotBefore()));
		}

		// Získání informací o přihlašování
		HashMap<String, String> loginInfoHeaders = new HashMap<>();

		{
			Enumeration<String> headerNames = request.getHeaderNames();

			if (headerNames != null) {
				while (headerNames.hasMoreElements()) {
					String headerName = headerNames.nextElement();
					String headerValue = request.getHeader(headerName);
					logger.debug(String.format("Header - %s:%s", headerName, headerValue));

					// The prefix match is case-sensitive, and getHeader returns only the first
					// value of a repeated header.
					if (headerName.startsWith("X-CGM-")) {
						loginInfoHeaders.put(headerName, headerValue);
					}
				}
			}
		}

		try {
			// TODO: kontrola loginu pomocí servercore
			// TODO: uložení info o uživateli do threadlocal - pro nunciona?
			new LoginInfoWrapper(loginInfoHeaders);
	
			// The value keeps its surrounding quotes, which the factory's constants expect; a
			// missing header gives null, and the factory rejects null.
			String soapaction = request.getHeader("SOAPAction");
	
			{
				// Output goes to memory first so Content-Length is known before any byte is sent;
				// the whole response is held in memory.
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try {
					IWebRequestProcessor  processor = processorFactory.createFromSoapAction(soapaction);
					try {
						processor.process(
							request.getInputStream(), 
							buffer,
							StandardCharsets.UTF_8.name());
					} finally {
						// Runs even when process throws, so the processor is closed on every path.
						processor.close();
					}
	
					// Odeslání bufferu
					response.setContentType("text/xml; charset=utf-8");
					// Headers must be set before the body is written, because writing commits the
					// response.
					response.setContentLength(buffer.size());
					response.getOutputStream().write(buffer.toByteArray());
				} finally {
					buffer.close();
				}
			}
		} catch (Exception e) 
		{ 
			e.printStackTrace();
			throw new ServletException(e!=null ? e.getMessage() :  e.getClass().toString() , e); 
		}

		logger.debug("-doPost");
	}

}
