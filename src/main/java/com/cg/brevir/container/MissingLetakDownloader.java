/*
 * Fallback letak downloader that ignores the requested id and returns the bundled
 * /WEB-INF/missing_letak.pdf as a stream, or null if that resource is absent.
 */
package com.cg.brevir.container;

import com.cg.brevir.server.netdoserver.get.letak.CompositLetakExtractor;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletConfig;

public class MissingLetakDownloader implements CompositLetakExtractor.ILetakDownloader
{

	ServletConfig config;
	public MissingLetakDownloader(ServletConfig config)
	{
		this.config = config;
	}
	
	@Override
	public InputStream downloadPdfBlob(String letakId) throws IOException {
		return config.getServletContext().getResourceAsStream("/WEB-INF/missing_letak.pdf");
		
	}

}
