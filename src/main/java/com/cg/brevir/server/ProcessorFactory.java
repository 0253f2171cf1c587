/*
 * Chooses a request processor by the raw SOAPAction header. The Ping action gets a
 * PingNetDoFunctionProcessor, and the NetDo action gets a NetDoFunctionProcessor built over a
 * DataSource for the brevir db3 file of the chosen source; any other value is rejected. The db3
 * source comes from configuration when that sets one, and otherwise from the database the
 * CurrentDatabaseSelector picks. One CompositLetakExtractor is built in the constructor and shared
 * by every NetDo processor, and getLoader gives it to the caller, who closes it.
 */
package com.cg.brevir.server;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.config.CachedConfigDb3SourceSelector;
import com.cg.brevir.server.dbresolution.CurrentDatabaseSelector;
import com.cg.brevir.server.dbresolution.Db3DatabaseSourcePathResolver;
import com.cg.brevir.server.dbresolution.Db3Manipulator;
import com.cg.brevir.server.dbresolution.obj.Db3DatabaseFileInfo;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;
import com.cg.brevir.server.netdoserver.NetDoFunctionProcessor;
import com.cg.brevir.server.netdoserver.get.letak.CompositLetakExtractor;
import com.cg.brevir.server.netdoserver.get.letak.ILsmBlobDownloader;
import com.cg.brevir.server.netdoserver.get.letak.LocalCompositeLetakCacheExtractor;
import com.cg.brevir.server.netdoserver.ping.PingNetDoFunctionProcessor;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ProcessorFactory
{
	/**
	 * Both values include the double quotes, because SOAP 1.1 sends SOAPAction as a quoted string
	 * and the header is compared exactly.
	 */
	final static String SOAP_PING = "\"http://cz.cgm.com/IMSQLWcfInterface/Ping\"";
	final static String SOAP_NETDO = "\"http://cz.cgm.com/IMSQLWcfInterface/NetDo\"";
	
	private final Logger log = LoggerFactory.getLogger(ProcessorFactory.class);

	private final IWarPathResolver warPathResolver;
	private final CompositLetakExtractor loader;
	private final CurrentDatabaseSelector currentDatabaseSelector;
	private final CachedConfigDb3SourceSelector configDb3SourceSelector;

	public ProcessorFactory(
			IWarPathResolver warPathResolver,
			ILsmBlobDownloader downloader,
			LocalCompositeLetakCacheExtractor.ILocalDbLetakCacheExtractor brevirBlobLocalCache,
			CompositLetakExtractor.ILetakDownloader missingLetakDownloader)
	{
		// Built once, so every NetDo processor this factory creates shares one extractor and its
		// caches.
		this.loader = new CompositLetakExtractor(
				downloader, 
				brevirBlobLocalCache,
				warPathResolver,
				missingLetakDownloader);
		this.warPathResolver = warPathResolver;
		this.currentDatabaseSelector = new CurrentDatabaseSelector(warPathResolver);
		this.configDb3SourceSelector = new CachedConfigDb3SourceSelector(warPathResolver);
	}
	
	public IWebRequestProcessor createFromSoapAction(String soapaction) throws SQLException, SAXException, ParserConfigurationException, XPathExpressionException, IOException
	{
		// Odpoveď
		IWebRequestProcessor result;		
		log.debug(String.format("+createFromSoapAction|%s", soapaction));
		// The constant comes first, so a null soapaction reaches the else branch and is rejected
		// there instead of causing a NullPointerException.
		if ( SOAP_PING.equals(soapaction)) 
		{
			result = new PingNetDoFunctionProcessor();
		} else 
		{
			if (!SOAP_NETDO.equals(soapaction))
			{
				throw new IllegalStateException(String.format("Unsopported soapaction %s", soapaction));
			}
			//Určení zdroje db3 dat
			Db3SourceEnum source = determineDb3Source();
			//Vygenerování cesty k souboru databáze brevir daného zdroje 
			String db3BrevirPath = Db3DatabaseSourcePathResolver.generateFileName(warPathResolver, source, Db3TypeEnum.BREVIR);
			//Vytvoření datového zdroje pro uživatele 
			DataSource ds = Db3Manipulator.getDb3DataSource(db3BrevirPath);
			//Vytvoření procesoru
			result = new NetDoFunctionProcessor(ds, loader, source);
		}
		log.debug(String.format("-createFromSoapAction|%s", soapaction));
		return result;
	}

	public CompositLetakExtractor getLoader() {
		return loader;
	}

	/** Vrací zdroj poskytnutých Db3 dat */
	private Db3SourceEnum determineDb3Source() throws SAXException, ParserConfigurationException, XPathExpressionException, IOException {
		Db3SourceEnum result;
		// An empty Optional means configuration sets no source, so the choice falls to the current
		// db3 database.
		Optional<Db3SourceEnum> selectionFromConfig = configDb3SourceSelector.determineDb3SourceFromConfig();
		if (selectionFromConfig.isPresent()) 
			result = selectionFromConfig.get();
		else
		{
			result = determineDb3SourceFromDb3Dbs();
		}
		
		log.debug(String.format("-determineDb3Source|%s", result));
		return result;
	}

	private Db3SourceEnum determineDb3SourceFromDb3Dbs()
	{
		Db3SourceEnum result;
		Db3DatabaseFileInfo db3DatabaseFileInfo = currentDatabaseSelector.selectCurrentDatabase();
		// When no database is available, the request fails with an IllegalStateException, which
		// BrevirServlet wraps in a ServletException.
		if (db3DatabaseFileInfo == null)
		{
			throw new IllegalStateException("Nneí dostupná databáze brevir");
		}
		else
			result = db3DatabaseFileInfo.getSource();
		
		log.debug(String.format("-determineDb3SourceFromDb3Dbs|%s", result));
		return result;
	}
}
